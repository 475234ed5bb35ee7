/*
 * Delegates the common dp-to-px rounding and hiding the keyboard to CommonUtils; the other
 * conversions compute with the display metrics CommonUtils.getDisplayMetrics2 returns. Every
 * converter takes a context for its metrics except px2sp, where the caller supplies scaledDensity.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Size conversions with the context's display metrics, and the soft keyboard. The callers know
 * one dp-to-px conversion under several names (dpToPx, dip2px, dp2px, dipToPx, b); all of them
 * round to the nearest pixel like {@link CommonUtils#dpToPx(Context, float)}.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dpValue) {
        return CommonUtils.dpToPx(context, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static float dipToPx(Context context, float dpValue) {
        // The rounded int is widened to float, so the result never has a fraction.
        return dpToPx(context, dpValue);
    }

    /**
     * Same rounding as dpToPx, for int input.
     */
    public static int b(Context context, int dpValue) {
        return dpToPx(context, dpValue);
    }

    /** dp to px without rounding. */
    public static float a(Context context, int dpValue) {
        // e.g. 3 dp at density 1.5 gives 4.5f.
        return dpValue * CommonUtils.getDisplayMetrics2(context).density;
    }

    /**
     * dp to px for values that may be negative (offsets, margins): rounds half away from zero, so
     * -5 dp at density 1.5 gives -8 px, not -7.
     */
    public static int dpToPxSigned(Context context, int dpValue) {
        float px = dpValue * CommonUtils.getDisplayMetrics2(context).density;
        // A cast truncates toward zero, so adding 0.5 alone rounds only non-negative values; 5 dp
        // at 1.5 gives 7.5 + 0.5, cast to 8.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    /** sp to px, with the user's font scale. */
    public static int spToPx(Context context, int spValue) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                CommonUtils.getDisplayMetrics2(context));
        // Rounds half up: 15 sp at a scaled density of 1.5 gives 22.5 + 0.5, cast to 23.
        return (int) (px + 0.5f);
    }

    /** px to sp for TextView.setTextSize(float), given the display's scaledDensity. */
    public static float px2sp(float pxValue, float scaledDensity) {
        return pxValue / scaledDensity;
    }

    /** The height of one line of text of this size in px (descent minus ascent). */
    public static float lineHeightFor(float textSizePx) {
        // A fresh Paint with the default typeface, so the height ignores any custom font.
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public static void hideKeyboard(Context context, View view) {
        CommonUtils.hideKeyboard(context, view);
    }

    /**
     * Same call as hideKeyboard.
     */
    public static void hideSoftInput(Context context, View view) {
        CommonUtils.hideKeyboard(context, view);
    }

    /** Gives the view focus and shows the keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first so the keyboard is shown for this view; SHOW_IMPLICIT marks the
        // request as not made by the user directly.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service nothing happens.
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
