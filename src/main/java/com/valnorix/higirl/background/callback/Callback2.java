/*
 * Declares a single callback with no arguments and no result, run through call().
 */
package com.valnorix.higirl.background.callback;

public interface Callback2 {

	public void call();
}
