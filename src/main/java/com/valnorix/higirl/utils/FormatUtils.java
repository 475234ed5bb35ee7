/*
 * Static text formatters for money, times, coordinates and e-mail checks, used by many screens.
 * Parsing problems never reach the caller: empty or malformed input falls back to a default
 * ("0.00", "" or 0) or to the input text itself. The time methods all end in formatTime(long),
 * which decides between seconds and milliseconds. A new SimpleDateFormat is built on each call, so
 * no formatter is shared between threads.
 */
package com.valnorix.higirl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Text formats for prices, times and the like, on top of {@link CommonUtils} (whose formatDate and
 * formatMonthDay of a seconds string it inherits).
 *
 * Times come from the server as Unix time in seconds, mostly as strings. Text that is not a number
 * (a time already written out, or a label such as "冻结") is shown as it is.
 */
@SuppressLint("SimpleDateFormat")
public class FormatUtils extends CommonUtils {

    /**
     * Needs a local part, an "@", one or more domain labels and a final label of at least two
     * letters. A string without a dot after the "@" does not match.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Appends the whole stream, read as UTF-8, to buffer and returns it. The stream is left open.
     */
    public static StringBuffer readStream(InputStream is, StringBuffer buffer) throws IOException {
        // The reader decodes UTF-8 across buffer boundaries itself. It wraps the caller's stream
        // and is not closed, so the stream stays open as documented.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] chars = new char[4096];
        int n;
        while ((n = reader.read(chars)) != -1) {
            buffer.append(chars, 0, n);
        }
        return buffer;
    }

    /**
     * A money value with two decimals: "99.5" gives "99.50", "12" gives "12.00". Empty text gives
     * "0.00"; text that is not a number is returned as it is.
     */
    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0.00";
        }
        try {
            // BigDecimal parses the decimal text exactly, so HALF_UP works on the written digits:
            // "1.005" gives "1.01" and "2.344" gives "2.34". toPlainString keeps large values out
            // of exponent notation.
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static String formatAmount(String amount) {
        return formatPrice(amount);
    }

    public static String formatAmount(float amount) {
        // Float.toString can give exponent text such as "1.0E7". BigDecimal accepts it, so the
        // result is "10000000.00" and not the raw text.
        return formatPrice(Float.toString(amount));
    }

    /** The commission with the yuan sign: "5" gives "￥5.00". */
    public static String formatCommission(String commission) {
        // Empty commission text becomes "￥0.00" through formatPrice's default.
        return "￥" + formatPrice(commission);
    }

    /** One "label：value" row, e.g. formatLabelValue("运费", "￥5.00") gives "运费：￥5.00". */
    public static String formatLabelValue(String label, String value) {
        // A null value leaves just the label and the full-width colon, e.g. "运费：".
        return label + "：" + (value == null ? "" : value);
    }

    /**
     * A time as "yyyy-MM-dd HH:mm". Values above 10^11 are taken as milliseconds (a time in
     * seconds reaches that only in the year 5138), smaller ones as seconds.
     */
    public static String formatTime(long time) {
        // A 10-digit seconds value is multiplied by 1000. A 13-digit millisecond value is above
        // the 10^11 limit and is used as it is. The date is formatted in the device's default time
        // zone.
        long millis = time > 100000000000L ? time : time * 1000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** {@link #formatTime(long)} of a number in text; other text is returned as it is. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // Surrounding spaces are trimmed before parsing. Decimal text such as "12.5" fails
            // Long.parseLong and is returned unchanged.
            return formatTime(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * This and the two methods after it are other names for formatTime(String), with identical
     * results.
     */
    public static String formatDateTime(String time) {
        return formatTime(time);
    }

    public static String formatDateString(String time) {
        return formatTime(time);
    }

    public static String formatOrderTime(String time) {
        return formatTime(time);
    }

    /** A coordinate sent as text; 0 when it is empty or not a number. */
    public static double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Text such as "NaN" or "Infinity" is accepted by Double.parseDouble and passed
            // through.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEmail(String email) {
        // Empty or null text is rejected before the pattern runs, so the matcher never sees null.
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static void copyToClipboard(String text, Context context) {
        // Swaps the arguments into the (context, text) order of the inherited CommonUtils method.
        copyToClipboard(context, text);
    }
}
