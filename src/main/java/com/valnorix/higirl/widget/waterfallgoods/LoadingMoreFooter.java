/*
 * A footer row holding a small progress bar and a text label, whose look follows one of four
 * states passed to setState. getCurrentStatus reports the last state set, starting at
 * STATUS_EMPTY. HigoWaterFallView reads it to avoid starting a second load.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class LoadingMoreFooter extends LinearLayout {

	private ProgressBar progressBar;
	private TextView textView;
	public static final int STATUS_LOADING = 0;
	public static final int STATUS_LOADED = 1;
	public static final int STATUS_FULL = 2;
	public static final int STATUS_EMPTY = 3;

	private int state = STATUS_EMPTY;
	
	private boolean canShowEmptyTip =true;

	public LoadingMoreFooter(Context context) {
		super(context);
		init(context);
	}

	public LoadingMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);

		addView(progressBar);

		textView = new TextView(context);
		textView.setText("加载ing");

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both children share these params, which give a space_10 margin on the left, top and
		// bottom.
		layoutParams.setMargins((int) getResources().getDimension(R.dimen.space_10), (int) getResources().getDimension(R.dimen.space_10), 0,
				(int) getResources().getDimension(R.dimen.space_10));

		progressBar.setLayoutParams(layoutParams);
		textView.setLayoutParams(layoutParams);

		addView(textView);
	}

	public int getCurrentStatus(){
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
		switch (state) {
			case STATUS_LOADING:
				progressBar.setVisibility(VISIBLE);
				textView.setText("加载ing");
				setVisibility(View.VISIBLE);
				break;
			// LOADED hides the whole footer but leaves the progress bar's own visibility as it
			// was. LOADING sets the bar visible again.
			case STATUS_LOADED:
				textView.setText("加载ing");
				setVisibility(View.GONE);
				break;
			case STATUS_FULL:
				textView.setText("木有了");
				progressBar.setVisibility(GONE);
				setVisibility(View.VISIBLE);
				break;
			// The text depends on canShowEmptyTip at the time of this call. Changing the flag
			// later doesn't update a footer that is already in this state.
			case STATUS_EMPTY:
				if (canShowEmptyTip) {
					textView.setText("暂无数据");
				} else {
					textView.setText("");
				}
				progressBar.setVisibility(GONE);
				setVisibility(View.VISIBLE);
			default:
				break;
		}
	}
	
	public void setCanShowEmptyTip(boolean cansee) {
		this.canShowEmptyTip = cansee;
	}
}
