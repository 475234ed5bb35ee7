// Replacement of MPAndroidChart 2.x's CandleEntry (scrambled as com.github.mikephil.charting.d.k) doing real work: an entry with a high and a low.
package com.github.mikephil.charting.d;

/** An entry with a high and a low; its value is the middle of the two. */
public class k extends o {
    /**
     * Keeps no low, open or close, unlike MPAndroidChart's CandleEntry.
     */
    private final float high;

    public k(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        this.high = high;
    }

    /** The high value. */
    public float a() {
        return high;
    }
}
