/*
 * Paints one icon, loaded from a resource id, at its intrinsic size and centered in whatever
 * bounds this drawable is given. Alpha and color filter calls have no effect.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class CenteredDrawable extends Drawable {

    private Context context;
    private Drawable icon;

    @Override
    public void draw(Canvas canvas) {
        if (null != icon && null != getBounds()) {
            // Example: bounds 100 wide and an icon 40 wide give lw = 30, so the icon spans 30 to
            // 70. An icon larger than the bounds gets a negative offset and spills over equally on
            // both sides.
            int lw = (getBounds().width() - icon.getIntrinsicWidth()) / 2;
            int th = (getBounds().height() - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(lw, th, lw + icon.getIntrinsicWidth(), th + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    public CenteredDrawable(Context context, int drawResId) {
        this.context = context;
        // Ids of 0 or below leave icon null, so draw() paints nothing.
        if (drawResId > 0)
            icon = this.context.getResources().getDrawable(drawResId);
    }
}
