/*
 * ImageView measured as a square whose side is the width from the normal measure pass.
 */
package com.valnorix.higirl.widget.views;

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
  
	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
        getMeasuredHeight();
        int width = getMeasuredWidth();
        // After super runs, the height is replaced by the width, so a 240 px wide view ends 240 px
        // tall regardless of the image.
        setMeasuredDimension(width, width);
    }
}
