/*
 * Decides whether a paged list may load another page and sets its load-more flag to match.
 */
package com.valnorix.higirl.utils;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

/**
 * 处理点击加载更多的时候的总页数问题
 */
public class LoadMoreHelper {

	public static boolean updateCanLoadMore(int total, int loadNum, int currentPage,
			RefreshListView mListView) {
		if (total == 0) {
			mListView.setCanLoadMore(false);
			return false;
		}

		// Pages are counted by rounding up: 45 items at 20 per page gives 3 pages, so currentPage
		// 2 allows more.
		int currentTotal = total / loadNum + (total % loadNum > 0 ? 1 : 0);
		if (currentTotal > currentPage) {
			mListView.setCanLoadMore(true);
			return true;
		} else {
			mListView.setCanLoadMore(false);
			return false;
		}
	}

}
