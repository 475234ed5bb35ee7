/*
 * Linear layout version of the loading swap in LoadingWrapperFrame: init adds the loading_view
 * layout as the first child, so it sits ahead of any XML children. onPositive saves each other
 * child's visibility in a view tag, hides them and shows the loading view; onNegative reverses
 * this from the tags. The loading flag keeps repeated calls of either method from acting twice.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class LoadingWrapperLinear extends LinearLayout implements View.OnClickListener, TwoChoiceListener { 
	private View loadingView;
	private ProgressBar progressBar;
	private TextView msgText;
	private TextView retryText;
	private ActionListener retryListener;
	private boolean loading = false;

	public LoadingWrapperLinear(Context context) {
		super(context);
		init();
	}
	
	public LoadingWrapperLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LoadingWrapperLinear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		loadingView = inflate(getContext(), R.layout.loading_view, null);
		loadingView.setVisibility(GONE);
		
		// Match-parent size lets the loading view fill the layout once the other children are
		// GONE.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(loadingView, layoutParams);
		
		// Looked up through the whole hierarchy, which at this point holds only the loading view.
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
		loading = true;
		
		for(int i=0;i<this.getChildCount();i++){
			View child = getChildAt(i);
			if(child == loadingView) {
				loadingView.setVisibility(VISIBLE);
			} else {
				// The saved value is what onNegative restores; the tag key serves only as a unique
				// id.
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
				// Children without a saved tag keep whatever visibility they have now.
				if(child.getTag(R.id.action_settings)!=null){
					child.setVisibility((Integer)child.getTag(R.id.action_settings));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks count only while the retry text and all its ancestors are visible.
		if(retryListener!=null&&retryText.isShown()){
			retryListener.onAction();
		}
	}

	
}
