/*
 * Sets the height to the measured width times a float ratio, which is read from XML when
 * attributes are given or set later with setRatio.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnorix.higirl.R;

/**
 * Image whose height is its width times a fixed ratio (height / width, 1 is a square), read from
 * the same attribute as FixValueFrameLayoutForScaleHeight.
 */
public class FixValueImageView extends ImageView {

    private float ratio = 1F;

    public FixValueImageView(Context context) {
        super(context);
    }

    public FixValueImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixValueImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixValueFrameLayoutForScaleHeight);
            // Index 0 is the styleable's first attribute, and 1 is used when it is absent; recycle
            // returns the array once it has been read.
            ratio = a.getFloat(0, 1F);
            a.recycle();
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The product is cut to an int: width 720 with ratio 0.75 gives 540. The height spec is
        // not used.
        setMeasuredDimension(width, (int) (width * ratio));
    }
}
