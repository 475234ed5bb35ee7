package com.valnorix.higirl.utils;

/**
 * The name the after-sale detail screen uses for {@link ToastUtils}; it inherits all of its
 * methods.
 */
public class ToastHelper extends ToastUtils {
}
