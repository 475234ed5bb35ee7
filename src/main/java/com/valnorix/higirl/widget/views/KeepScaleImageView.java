package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the size super measured in its own fields and reports it from them.
 */
public class KeepScaleImageView extends ImageView {
	private int measuredWidth;
	private int measuredHeight;
	private float scale = 100;

	public KeepScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public KeepScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		// Reports the size super just computed, kept in measuredWidth by measuredHeight.
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
