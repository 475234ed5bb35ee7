// Replacement of MPAndroidChart 2.x's AxisBase doing real work: what the x and y axes share (grid lines, axis line, labels).
package com.github.mikephil.charting.c;

import android.graphics.Color;

/** Grid lines, the axis line and the labels of an axis. Widths are in dp. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    /**
     * No setter here, so the axis line is always drawn; MPAndroidChart has setDrawAxisLine.
     */
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;

    /** Whether grid lines are drawn at the labels. */
    public void a(boolean draw) {
        this.drawGridLines = draw;
    }

    /** Whether the labels are drawn. */
    public void c(boolean draw) {
        this.drawLabels = draw;
    }

    /** Colour of the grid lines. */
    public void a(int color) {
        this.gridColor = color;
    }

    /** Colour of the axis line. */
    public void b(int color) {
        this.axisLineColor = color;
    }

    /** Width of the axis line in dp. */
    public void a(float width) {
        this.axisLineWidth = width;
    }

    /** Width of the grid lines in dp. */
    public void b(float width) {
        this.gridLineWidth = width;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }
}
