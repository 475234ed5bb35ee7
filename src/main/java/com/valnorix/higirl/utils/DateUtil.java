package com.valnorix.higirl.utils;

/**
 * The name the calendar wheel uses for the date helpers of {@link CommonUtils}
 * (getCurrentDateChinese, getDaysInMonth); it inherits them.
 */
public class DateUtil extends CommonUtils {
}
