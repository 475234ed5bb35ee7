// Replacement of MPAndroidChart 2.x's Entry (scrambled as com.github.mikephil.charting.d.o) doing real work: one value of a data set.
package com.github.mikephil.charting.d;

/** One value at an x index. */
public class o {
    /**
     * Final here, while MPAndroidChart's Entry lets value and x index change.
     */
    private final float val;
    private final int xIndex;

    public o(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** The value. */
    public float b() {
        return val;
    }

    /** The x index (position of its x label). */
    public int f() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + xIndex + " val: " + val;
    }
}
