/*
 * Reports the line count after each layout pass to a listener set with setListener; nothing is
 * sent while no listener is set or the count is 0.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OnLayoutTextView extends TextView {
	public interface OnLineCountListener {
		public void onLineCountChanged(int lineCount);
	}

	private OnLineCountListener lineCountListener;

	public void setListener(OnLineCountListener listener) {
		lineCountListener = listener;
	}

	public OnLayoutTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnLayoutTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnLayoutTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int lineCount = getLineCount();
		// getLineCount returns 0 until the text has a layout, so a zero count is not reported.
		if (lineCount != 0 && lineCountListener != null) {
			lineCountListener.onLineCountChanged(lineCount);
		}
	}
}
