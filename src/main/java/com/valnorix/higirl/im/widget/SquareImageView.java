/*
 * An ImageView measured with its width spec for both dimensions, so it lays out as a square as
 * wide as its parent allows.
 */
package com.valnorix.higirl.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Given an exact 200px width spec, both sides resolve to 200px, and the height spec from the
     * parent is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //将高度强制设为与宽相同
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
