/*
 * Adds no behaviour: the three constructors only pass their arguments on, so measuring follows
 * FixWidthImageView's rule of full offered width and a height taken from the picture's ratio.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-width image keeping the picture's ratio (see FixWidthImageView); used where the shown
 * picture is read back from the drawing cache, so the cache holds the picture without bars.
 */
public class FixWidthRadioImageView extends FixWidthImageView {

    public FixWidthRadioImageView(Context context) {
        super(context);
    }

    public FixWidthRadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWidthRadioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
