/*
 * Horizontal scroll view that tells a listener, on every scroll change, whether its content is at
 * the left edge, the right edge or in between, and halves fling speed.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

	private OnScrollPositionListener scrollListener;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		View view = getChildAt(getChildCount() - 1);
		// d is 0 when the content's left edge lines up with the scroll position; a content child
		// must exist here.
		int d = view.getLeft() - getScrollX();
		if (scrollListener == null) {
		} else if (d == 0) {
			scrollListener.onReachStart();
		} else if (view.getRight() - (this.getWidth() + getScrollX()) == 0) {
			scrollListener.onReachEnd();
		} else {
			scrollListener.onScrollMiddle();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollListener(OnScrollPositionListener listener) {
		scrollListener = listener;
	}

	@Override
	public void fling(int velocityX) {
		// Halving the velocity makes each fling travel a shorter distance.
		super.fling(velocityX / 2);
	}

	public interface OnScrollPositionListener {
		public void onReachEnd();

		public void onReachStart();

		public void onScrollMiddle();
	}
}
