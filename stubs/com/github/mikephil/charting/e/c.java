// Replacement of MPAndroidChart 2.x's Highlight (scrambled as com.github.mikephil.charting.e.c) doing real work: which value is highlighted.
package com.github.mikephil.charting.e;

/** The highlighted value: its x index and the index of its line. */
public class c {
    private final int xIndex;
    private final int dataSetIndex;

    public c(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /**
     * Compares by value, while MPAndroidChart's Highlight keeps Object equality and offers
     * equalTo.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof c && ((c) o).xIndex == xIndex && ((c) o).dataSetIndex == dataSetIndex;
    }

    @Override
    public int hashCode() {
        return xIndex * 31 + dataSetIndex;
    }
}
