/*
 * Converts dp to pixels using the system display density, rounding with +0.5; for example, 3 dp at
 * density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.valnorix.higirl.utils;

import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(float dpValue) {
        Resources resources = Resources.getSystem();
        float scale = resources.getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
