package com.valnorix.higirl.widget.wheelview;

/**
 * The app's size and keyboard helpers (dipToPx, hideKeyboard, hideSoftInput, showSoftInput ...)
 * under the name the wheel screens import: the same class as
 * com.valnorix.higirl.utils.DensityUtils.
 */
public class DensityUtils extends com.valnorix.higirl.utils.DensityUtils {
}
