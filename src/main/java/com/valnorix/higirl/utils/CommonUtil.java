package com.valnorix.higirl.utils;

/**
 * The name the refund list uses for {@link FormatUtils} (and through it {@link CommonUtils}); it
 * inherits all of their methods.
 */
public class CommonUtil extends FormatUtils {
}
