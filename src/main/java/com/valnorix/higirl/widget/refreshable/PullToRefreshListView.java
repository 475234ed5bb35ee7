/*
 * Supplies a ListView as the refreshable content and answers the two edge checks from the
 * positions of its first and last visible rows.
 */
package com.valnorix.higirl.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. With Mode.BOTH a pull down at the first row refreshes and a
 * pull up at the last row loads more; the listener tells the two apart with getCurrentMode.
 */
public class PullToRefreshListView extends PullToRefreshBase {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // A fixed framework list id, the same for every instance.
        listView.setId(android.R.id.list);
        return listView;
    }

    public ListView getListView() {
        return (ListView) getRefreshableView();
    }

    public void setAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getListView();
        // With no adapter or no rows shown both edges count as ready, so an empty list can be
        // pulled either way.
        if (listView.getAdapter() == null || listView.getChildCount() == 0) {
            return true;
        }
        // Ready only when row 0 is visible and its top is not above the top padding; e.g. with 8
        // px padding a first row at top 8 is ready, one at top 2 is not.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getListView();
        if (listView.getAdapter() == null || listView.getChildCount() == 0) {
            return true;
        }
        int lastPosition = listView.getCount() - 1;
        if (listView.getLastVisiblePosition() < lastPosition) {
            return false;
        }
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        // The last row must be on screen and end at or above the padded bottom edge.
        return lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
