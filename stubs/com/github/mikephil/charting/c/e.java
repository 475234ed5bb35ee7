// Replacement of MPAndroidChart 2.x's MarkerView (scrambled as com.github.mikephil.charting.c.e) doing real work: the view drawn over a highlighted value.
package com.github.mikephil.charting.c;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.e.c;

/**
 * A view made from a layout, drawn by the chart at the highlighted value; the chart calls
 * {@link #a(o, c)} to fill it first, and places it by {@link #getXOffset()} and
 * {@link #getYOffset()}.
 */
public abstract class e extends RelativeLayout {

    public e(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** Fills the view for the entry. */
    public abstract void a(o entry, c highlight);

    /** Horizontal offset (px) of the view from the value's point. */
    public abstract int getXOffset();

    /** Vertical offset (px) of the view from the value's point. */
    public abstract int getYOffset();

    /** Measures and lays the view out at its own size. */
    public void measureAndLayout() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the view with its offsets applied to (posX, posY). */
    public void draw(Canvas canvas, float posX, float posY) {
        float x = posX + getXOffset();
        float y = posY + getYOffset();
        canvas.translate(x, y);
        draw(canvas);
        canvas.translate(-x, -y);
    }
}
