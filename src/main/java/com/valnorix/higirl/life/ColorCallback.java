/*
 * Declares the calls a listener receives to set left padding, per-item scale from scroll offsets,
 * color, selection range and visibility.
 */
package com.valnorix.higirl.life;

public interface ColorCallback {
    void setPaddingLeft(int selectedIndex);

    void setScaleAt(int i, float positionOffset,
            int positionOffsetPixels);

    void setColor(int color);

    void setRange(int selectedIndex, int pageCount);

    void setVisible(int state);
}
