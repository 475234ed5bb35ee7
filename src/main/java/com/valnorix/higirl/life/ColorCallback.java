package com.valnorix.higirl.life;

/**
 * Receives padding, scale position, x range, visibility and color updates.
 */
public interface ColorCallback {
    void setPaddingLeft(int padding);

    void setScaleAt(int screenX, float screenY, int turnTime);

    void setRange(int startX, int endX);

    void setVisible(int visible);

    void setColor(int color);

}
