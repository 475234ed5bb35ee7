/*
 * Adds a load-more footer to the waterfall view. setAdapter appends the footer to the adapter. The
 * wrapped listener turns bottom reaches into at most one onLoadMore until the footer leaves the
 * loading state. Callers set the total with setDataTotal and call refreshFooterState after each
 * page arrives.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HigoWaterFallView extends BaseWaterFallView{
	
	private int dataTotal = 0;
	private boolean hasMore = true;
	private LoadingMoreFooter footer;
	private boolean canShowEmptyTip =true;
	private WaterFallAdapter adapter;
	
	public HigoWaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		footer = new LoadingMoreFooter(context);
	}
	
	@Override
	public void setWaterFallEventListener(final WaterFallEventListener listener) {
		super.setWaterFallEventListener(new WaterFallEventListener() {
			@Override
			public void onReachTop() {
				if (listener != null) {
					listener.onReachTop();
				}								
			}
			
			@Override
			public void onReachBottom() {
				if (listener != null) {
					// 加载更多事件会直接触发
					listener.onReachBottom();
					
					// The LOADING check stops repeated bottom reaches from requesting the same
					// page twice. Within this class, only refreshFooterState moves the footer out
					// of LOADING.
					if (hasMore && footer.getCurrentStatus() != LoadingMoreFooter.STATUS_LOADING) {
						footer.setState(LoadingMoreFooter.STATUS_LOADING);
						footer.setVisibility(View.VISIBLE);
						listener.onLoadMore();
					}
				}
			}
			
			@Override
			public void onScrolled(int dx, int dy) {
				if (listener != null) {
					listener.onScrolled(dx, dy);
				}
			}
			
			@Override
			public void onScrollUp() {
				if (listener != null) {
					listener.onScrollUp();
				}
			}
			
			@Override
			public void onScrollDown() {
				if (listener != null) {
					listener.onScrollDown();
				}
			}
		});
	}
	

	@Override
	public void setAdapter(WaterFallAdapter adapter) {
		this.adapter = adapter;
		// Clears footers first, so setting the adapter again doesn't add the footer twice.
		adapter.clearFooters();
		adapter.addFooter(footer);
		super.setAdapter(adapter);
	}

	public void refreshFooterState() {
		// Requires setAdapter to have been called first. For example, total 50 with 20 loaded
		// keeps loading open; 50 loaded sets FULL and removes the footer from the adapter; 0
		// loaded sets EMPTY.
		if (dataTotal > adapter.getDataCount()) {
			footer.setState(LoadingMoreFooter.STATUS_LOADED);
			hasMore = true;
		} else {
			if (adapter.getDataCount() > 0) {
				footer.setState(LoadingMoreFooter.STATUS_FULL);
				adapter.removeFooter(footer);
			} else {
				footer.setState(LoadingMoreFooter.STATUS_EMPTY);
			}
			hasMore = false;
		}
	}

	public void setDataTotal(int total) {
		this.dataTotal = total;
	}
	
	public void setCanShowEmptyTip(boolean cansee) {
		this.canShowEmptyTip = cansee;
		if(footer != null){
			footer.setCanShowEmptyTip(this.canShowEmptyTip);
		}
	}
	
}
