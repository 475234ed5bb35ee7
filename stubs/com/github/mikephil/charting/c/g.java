// Replacement of MPAndroidChart 2.x's YAxis (scrambled as com.github.mikephil.charting.c.g) doing real work: a value axis of a chart.
package com.github.mikephil.charting.c;

/**
 * A value axis (left or right): how many labels, the top of the range, and a text whose width
 * the label column keeps.
 */
public class g extends AxisBase {
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMax = Float.NaN;
    private String widthTemplate;

    /** Number of labels (0 to 25); with force, exactly that many, evenly spread over the range. */
    public void a(int count, boolean force) {
        // Clamps to 0..25; MPAndroidChart's setLabelCount also raises counts below 2 to 2.
        this.labelCount = Math.max(0, Math.min(25, count));
        this.forceLabels = force;
    }

    /** The top of the axis range; without it the largest value (plus 10%) is the top. */
    public void c(float max) {
        this.axisMax = max;
    }

    /** The label column is kept as wide as this text (at least); "" keeps no room for labels. */
    public void b(String template) {
        this.widthTemplate = template;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public float getAxisMax() {
        return axisMax;
    }

    public boolean hasCustomAxisMax() {
        return !Float.isNaN(axisMax);
    }

    public String getWidthTemplate() {
        return widthTemplate;
    }
}
