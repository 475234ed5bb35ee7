/*
 * Measures from the offered width alone and derives the height from the drawable's intrinsic
 * ratio. The height spec is never consulted, except when the width is unspecified and the stock
 * ImageView measuring takes over.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that takes the width it is given and a height that keeps the picture's own aspect ratio,
 * so the whole picture shows without bars. With no picture yet it is square.
 */
public class FixWidthImageView extends ImageView {

    public FixWidthImageView(Context context) {
        super(context);
    }

    public FixWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With UNSPECIFIED the spec size carries no usable width to scale from.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Drawable drawable = getDrawable();
        int height;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Widened to long so width times intrinsic height cannot overflow int; e.g. width 1080
            // with an 800×600 picture gives 1080 * 600 / 800 = 810.
            height = (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            height = width;
        }
        setMeasuredDimension(width, height);
    }
}
