/*
 * List view that asks its listener for more rows when scrolled to the end. The constructor adds a
 * footer row and registers the list as its own scroll listener; a listener passed to
 * setOnScrollListener is only stored, and every scroll event is forwarded to it from this class's
 * callbacks. The loading flag blocks further requests after one fires until setIsHasMore reports
 * the result of the load.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private ProgressBar progressBar;
	private TextView loadText;
	private TextView tipsText;

	private RelativeLayout footerView;
	private LayoutInflater inflater;

	private int scrollState = 0;
	private boolean loading = false;
	private boolean hasMore = true;

	private OnLoadMoreListener loadMoreListener;

	private OnScrollListener externalScrollListener;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as parent but without attaching gives the footer list-style layout
		// params before addFooterView adds it.
		footerView = (RelativeLayout) inflater.inflate(R.layout.refresh_footer, this, false);

		loadText = (TextView) footerView.findViewById(R.id.pull_to_load_text);

		progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		tipsText = (TextView) footerView.findViewById(R.id.tv_tips);
		addFooterView(footerView);

		// Must go to super, since the overridden setOnScrollListener only stores the external
		// listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		externalScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Call after every load: clearing loading lets the next scroll to the end request again, and
	 * false empties the footer text.
	 */
	public void setIsHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
		if (hasMore) {
			loadText.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			loadText.setText("");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (loadMoreListener != null) {
			// When every row, footer included, fits on screen no request is made.
			if (visibleItemCount == totalItemCount) {
				return;
			}
			// reached the end of the list while more items are available
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && hasMore;
			// For example first visible 10 plus 6 visible reaches a total of 16, so a request
			// fires, and loading stays true until setIsHasMore.
			if (!loading && loadMore) {
				loadText.setVisibility(View.VISIBLE);

				loading = true;
				triggerLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void triggerLoadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

}
