// Replacement of MPAndroidChart 2.x's XAxis (scrambled as com.github.mikephil.charting.c.f) doing real work: the axis of the x labels.
package com.github.mikephil.charting.c;

/** The x axis: where it is drawn, plus the grid, axis line and labels of {@link AxisBase}. */
public class f extends AxisBase {

    /** Where the x axis is drawn. */
    public enum a {
        /**
         * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        TOP,
        BOTTOM
    }

    private a position = a.TOP;

    public void a(a position) {
        this.position = position == null ? a.TOP : position;
    }

    public a getPosition() {
        return position;
    }
}
