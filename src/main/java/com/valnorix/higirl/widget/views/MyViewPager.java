/*
 * ViewPager that reports size and scroll changes to optional listeners, each held in one field and
 * replaced by its setter.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {
	private OnSizeChangeListener sizeChangeListener;
	private OnScrollChangedListener scrollChangedListener;
	
	/**
	 * Returns the current size listener, which may be null.
	 */
	public OnSizeChangeListener getOnSizeChange() {
		return sizeChangeListener;
	}
	public void setOnScrollChanged(OnScrollChangedListener scrollChangedListener) {
		this.scrollChangedListener = scrollChangedListener;
	}
	public void setOnSizeChange(OnSizeChangeListener sizeChangeListener) {
		this.sizeChangeListener = sizeChangeListener;
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener hears the change after ViewPager has handled it.
		super.onSizeChanged(w, h, oldw, oldh);
		if(sizeChangeListener!=null){
			sizeChangeListener.onSizeChange(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Unlike the size listener, this one runs before ViewPager's own handling of the scroll.
		if(scrollChangedListener != null){
			scrollChangedListener.onScrolled(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	/**
	 * l and oldl carry the horizontal scroll position, which changes as pages are swiped.
	 */
	public static interface OnScrollChangedListener {
		public void onScrolled(int l, int t, int oldl, int oldt);
	}
	public static interface OnSizeChangeListener {
		public void onSizeChange(int w, int h, int oldw, int oldh);
	}
	
}
