/*
 * Gives PullToZoomViewBase a RefreshListView as its scrolling view and adds the zoom container as
 * a list header. Each list scroll callback becomes a notifyScroll that reports the container's top
 * to the base's scrollListener. isAtTop tells the base when a pull may zoom.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

/**
 * Pull-to-zoom over a RefreshListView: the zoom container (picture plus header) is the list's
 * first header row, and a pull down at the top of the list stretches the picture. The scroll
 * listener gets the container's top, 0 at rest and negative as the list scrolls up.
 */
public class PullToZoomListView extends PullToZoomViewBase<RefreshListView> {

    public PullToZoomListView(Context context) {
        super(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RefreshListView createRootView(Context context, AttributeSet attrs) {
        RefreshListView listView = new RefreshListView(context);
        listView.setOnListScrollListener(new RefreshListView.ScrollListener() {
            @Override
            public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                notifyScroll();
            }

            @Override
            public void onScrollStateChanged2(int scrollState) {
            }
        });
        return listView;
    }

    @Override
    protected void onContainerCreated(View container) {
        // The list lays out its header rows, so the container gets list row params: full width,
        // own height.
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // As a header it scrolls away with the rows and is detached once off screen, which is why
        // notifyScroll and isAtTop test its parent.
        contentView.addHeaderView(container);
    }

    /** Sets the list's rows, shown under the zoom container. */
    public void setContent(ListAdapter adapter) {
        contentView.setAdapter(adapter);
    }

    @Override
    protected boolean isAtTop() {
        RefreshListView listView = contentView;
        // An empty list counts as at the top.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // A first visible position at or past the header count means every header, the container
        // included, is off screen.
        if (listView.getFirstVisiblePosition() > listView.getHeaderViewsCount() - 1) {
            return false;
        }
        // A top below 0 means the container is partly scrolled off.
        return zoomContainer.getParent() != null && zoomContainer.getTop() >= 0;
    }

    private void notifyScroll() {
        if (scrollListener == null || zoomContainer == null) {
            return;
        }
        // When it is detached, a value at least a full container or list height up is reported
        // instead, e.g. -1200 for a 600px container in a 1200px list.
        if (zoomContainer.getParent() != null) {
            scrollListener.onPullScroll(zoomContainer.getTop());
        } else {
            // The container has scrolled out of the list.
            scrollListener.onPullScroll(-Math.max(zoomContainer.getHeight(), contentView.getHeight()));
        }
    }
}
