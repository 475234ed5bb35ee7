/*
 * An empty subclass of the storage locator whose private constructor allows no instances, so
 * callers use only the inherited static methods.
 */
package com.valnorix.higirl.background.file;

/**
 * The name under which the chat and goods screens ask for the app's files: the same locator as
 * {@link com.valnorix.higirl.background.storage.AreaFileLocator}, whose static methods it inherits.
 */
public class AreaFileLocator extends com.valnorix.higirl.background.storage.AreaFileLocator {

    private AreaFileLocator() {
    }
}
