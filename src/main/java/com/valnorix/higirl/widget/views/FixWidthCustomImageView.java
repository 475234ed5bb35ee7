/*
 * Lets CustomImageView measure first, then sets the measured height to the measured width, so the
 * view is square at whatever width the layout gives it.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image whose height always equals its width.
 */
public class FixWidthCustomImageView extends CustomImageView {

    public FixWidthCustomImageView(Context context) {
        super(context);
    }

    public FixWidthCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWidthCustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, because the measured width is only set there; e.g. 120×80
        // becomes 120×120.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
