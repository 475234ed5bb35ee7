/*
 * Turns text into an int for callers that want 0 instead of an exception.
 */
package com.valnorix.higirl.im.convert;

import android.text.TextUtils;

/**
 * Number parsing for the IM code: "HH:mm" parts of the no-disturb times and the vip levels that
 * the server sends as strings.
 */
public class TimeUtils {

    /**
     * Parses a decimal number, ignoring surrounding blanks. Null, empty or non-numeric text gives
     * 0, e.g. "08" gives 8 and "v1" gives 0.
     */
    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // A leading sign is accepted; out-of-range text such as "2147483648" also throws here
            // and so gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
