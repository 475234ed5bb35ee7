/*
 * Keeps ImageView's measured width and sets the height from it by a stored ratio. setRatio changes
 * the ratio and asks for a new layout.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image whose height follows its width at a set ratio: setRatio(400, 300) makes a 600 px wide
 * view 450 px high. Without a ratio it is square.
 */
public class FixScaleRectImageView extends ImageView {

    /**
     * Both values are always positive, so the division in onMeasure has a non-zero divisor.
     */
    private int ratioWidth = 1;
    private int ratioHeight = 1;

    public FixScaleRectImageView(Context context) {
        super(context);
    }

    public FixScaleRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScaleRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Non-positive values keep the view square. */
    public void setRatio(int width, int height) {
        if (width > 0 && height > 0) {
            ratioWidth = width;
            ratioHeight = height;
        } else {
            ratioWidth = 1;
            ratioHeight = 1;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The long product avoids int overflow, and the division truncates: 1080 at 16 by 9 gives
        // 607. The height spec is not used.
        setMeasuredDimension(width, (int) ((long) width * ratioHeight / ratioWidth));
    }
}
