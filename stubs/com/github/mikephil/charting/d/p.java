// Replacement of MPAndroidChart 2.x's LineData (scrambled as com.github.mikephil.charting.d.p) doing real work: the x labels and lines of a chart.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

/** The x labels (one per x index) and the lines of a line chart. */
public class p {
    private final List<String> xVals;
    private final List<q> dataSets;

    /**
     * Computes no y range and skips MPAndroidChart's check that lines fit the x labels.
     */
    public p(List<String> xVals, List<q> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<q>() : dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<q> getDataSets() {
        return dataSets;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** Number of entries in all lines. */
    public int getYValCount() {
        int n = 0;
        for (q set : dataSets) {
            n += set.getEntries().size();
        }
        return n;
    }
}
