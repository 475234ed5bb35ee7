/*
 * Empty Serializable base class, so subclasses such as PropertyBean can be Java-serialized.
 */
package com.valnorix.higirl.ui.main.fastlist;

import java.io.Serializable;

public class SerializableBean implements Serializable {
}
