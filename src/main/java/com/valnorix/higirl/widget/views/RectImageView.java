/*
 * ImageView that lets the normal measure pass pick its width, then forces its height to that
 * width, so it always lays out as a square.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 保持宽度和高度相同
 */
public class RectImageView extends ImageView{

    public RectImageView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int width = getMeasuredWidth();
      // Only the height is overridden: a view measured 320 px wide ends up 320 px tall, whatever
      // the image's own proportions.
      setMeasuredDimension(width,width);
    }
}
