/*
 * Decides after a page load whether more pages exist and switches the list's load-more to match.
 */
package com.valnorix.higirl.utils;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

public class PageUtil {

    /**
     * Whether pages after pageNo (1-based, pageSize rows each) remain of total rows; the list's
     * load-more is switched to match. For example 45 rows, size 20: pages 1 and 2 give true, 3 false.
     */
    public static boolean updateCanLoadMore(int total, int pageSize, int pageNo, RefreshListView listView) {
        // The long cast keeps pageSize times pageNo from overflowing int. A total of 0 always
        // gives false, and so does page 1 of 15 rows at size 20 (20 < 15 is false).
        boolean canLoadMore = (long) pageSize * pageNo < total;
        if (listView != null) {
            listView.setCanLoadMore(canLoadMore);
        }
        return canLoadMore;
    }
}
