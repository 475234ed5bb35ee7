/*
 * Holds one shared, mutable static default width of 480.
 */
package com.valnorix.higirl.utils;

public class DisplayConstants {
    public static int defaultWidth = 480;
}
