// Replacement of MPAndroidChart 2.x's LineDataSet (scrambled as com.github.mikephil.charting.d.q) doing real work: one line's entries and its drawing style.
package com.github.mikephil.charting.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line and how it is drawn: line colour and width, the circles at the points
 * (colour, radius, hole), and the highlight colour and width. Sizes are in dp.
 */
public class q {
    private final List<o> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private int fillAlpha = 85;
    private float circleSize = 4f;
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int highlightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;

    public q(List<o> entries, String label) {
        this.entries = entries == null ? new ArrayList<o>() : entries;
        this.label = label;
    }

    public List<o> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** The entry at the x index, or null. */
    public o getEntryForXIndex(int xIndex) {
        for (o e : entries) {
            if (e.f() == xIndex) {
                return e;
            }
        }
        return null;
    }

    /** Alpha (0-255) of the area under the line when it is filled. */
    public void k(int alpha) {
        this.fillAlpha = Math.max(0, Math.min(255, alpha));
    }

    /** Line colour. */
    public void j(int color) {
        this.color = color;
    }

    /** Line width in dp (0.2 to 10). */
    public void b(float width) {
        // Stored in dp as given, while MPAndroidChart's LineDataSet converts the clamped width to
        // pixels.
        this.lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    /** Width in dp of the highlight lines (0.2 to 10). */
    public void a(float width) {
        // Stored in dp, while MPAndroidChart converts the highlight width to pixels.
        this.highlightLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    /** Radius in dp of the circles at the points. */
    public void g(float size) {
        // Stored in dp, while MPAndroidChart converts the radius to pixels.
        this.circleSize = Math.max(1f, size);
    }

    /** Colour of the hole in the circles. */
    public void e(int color) {
        this.circleHoleColor = color;
    }

    /** Colour of the circles. */
    public void i(int color) {
        this.circleColor = color;
    }

    /** Colour of the highlight lines. */
    public void a(int color) {
        this.highlightColor = color;
    }

    /** Whether circles are drawn at the points. */
    public void c(boolean draw) {
        this.drawCircles = draw;
    }

    /** Whether the circles have a hole. */
    public void b(boolean draw) {
        this.drawCircleHole = draw;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public int getHighLightColor() {
        return highlightColor;
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }
}
