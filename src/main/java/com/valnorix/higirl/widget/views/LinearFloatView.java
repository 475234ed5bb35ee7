/*
 * Linear layout whose touch handling can be switched: after setShowFloat(true) it takes every
 * touch gesture away from its children.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.valnorix.higirl.background.callback.Callback2;

public class LinearFloatView extends LinearLayout {
	private boolean showFloat = false;
	private Callback2 listener;
	public LinearFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setShowFloat(boolean showFloat) {
		this.showFloat = showFloat;
	}
	public void setListener(Callback2 listener) {
		this.listener = listener;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the rest of each gesture to this layout's own onTouchEvent and
		// cancels it for the child that had it.
		if(showFloat){
			return true;
		}else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
