/*
 * Frame layout that swaps its content for a loading view and back. init adds the loading_view
 * layout as the first child, before any XML children are added. onPositive shows it and hides
 * every other child after saving each child's visibility in a view tag; onNegative hides it and
 * restores the saved values. The loading flag turns a repeated call of either method into a no-op,
 * and a click on the retry text reaches the retry listener only while that text is on screen.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class LoadingWrapperFrame extends FrameLayout implements View.OnClickListener, TwoChoiceListener { 
	private View loadingView;
	private ProgressBar progressBar;
	private TextView msgText;
	private TextView retryText;
	private ActionListener retryListener;
	private boolean loading = false;

	public LoadingWrapperFrame(Context context) {
		super(context);
		init();
	}
	
	public LoadingWrapperFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LoadingWrapperFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflated without a parent, then added with match-parent size.
		loadingView = inflate(getContext(), R.layout.loading_view, null);
		loadingView.setVisibility(GONE);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(loadingView, layoutParams);
		
		// These ids resolve inside the loading view, the only child at this point.
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		msgText = (TextView) findViewById(R.id.loading_msg);
		retryText = (TextView) findViewById(R.id.loading_retry);
		retryText.setOnClickListener(this);
	}

	public void setOnRetryListener(ActionListener listener){
		retryListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.valnorix.higirl.widget.views.TwoChoiceListener#onPositive()
	 */
	@Override
	public void onPositive() {
		if(loading)return;
		// The guard stops a second call from overwriting the saved visibilities with GONE.
		loading = true;
		
		for(int i=0;i<this.getChildCount();i++){
			View child = getChildAt(i);
			if(child == loadingView) {
				loadingView.setVisibility(VISIBLE);
			} else {
				child.setTag(R.id.action_settings, child.getVisibility());
				child.setVisibility(GONE);
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.valnorix.higirl.widget.views.TwoChoiceListener#onNegative()
	 */
	@Override
	public void onNegative() {
		if(!loading)return;
		loading = false;
		
		for(int i=0;i<this.getChildCount();i++){
			View child = getChildAt(i);
			if(child == loadingView) {
				loadingView.setVisibility(GONE);
			} else {
				// A child without a saved tag, such as one added after the first onPositive, is
				// left as it is.
				if(child.getTag(R.id.action_settings)!=null){
					child.setVisibility((Integer)child.getTag(R.id.action_settings));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// isShown also needs every ancestor visible, so clicks while the loading view is hidden do
		// nothing.
		if(retryListener!=null&&retryText.isShown()){
			retryListener.onAction();
		}
	}

	
}
