// Replacement of MPAndroidChart 2.x's ComponentBase doing real work: what axes and the legend share (shown or not, text colour and size).
package com.github.mikephil.charting.c;

import android.graphics.Color;

/** Whether a chart part is drawn, and the colour and size (dp) of its text. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    /**
     * Fixed at 10 dp here; MPAndroidChart's setTextSize can change it.
     */
    private float textSize = 10f;

    /** Whether this part is drawn. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Colour of the text. */
    public void c(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in dp. */
    public float getTextSize() {
        return textSize;
    }
}
