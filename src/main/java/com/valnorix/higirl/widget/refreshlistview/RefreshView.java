/*
 * A pull-to-refresh container whose refreshable view is an empty LinearLayout. Readiness to pull
 * down is judged from a separately supplied slidable view: a ListView or RecyclerView must show
 * its first item flush with the top padding, any other view must have scrollY 0, and with no view
 * set a pull is always allowed. Pull up is always allowed. Refresh listeners go to the header
 * layout, onRefreshComplete asks the header to finish, and the callback registered at construction
 * resets the base state to RESET once the header reports it has finished.
 */
package com.valnorix.higirl.widget.refreshlistview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnorix.higirl.widget.refreshable.PullToRefreshBase;
import com.valnorix.higirl.widget.refreshable.internal.HeaderLayout;

public class RefreshView extends PullToRefreshBase {
    private View slidableView = null;

    public RefreshView(Context context) {
        super(context);
        initHeaderListener();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderListener();
    }

    public RefreshView(Context context, Mode mode) {
        super(context, mode);
        initHeaderListener();
    }

    public RefreshView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        initHeaderListener();
    }

    /**
     * Each constructor registers this callback, so the RESET step is in place however the view is
     * created.
     */
    private void initHeaderListener() {
        (getHeaderLayout()).setOnRefreshListener(new PullToRefreshBase.RefreshCallback() {

            @Override
            public void onRefreshFinished() {
                // The reset happens only if the base is still refreshing, so a late callback does
                // not disturb a reset already made.
                if (isRefreshing()) {
                    setState(PullToRefreshBase.RefreshState.RESET);
                }
            }
        });

    }

    /**
     * Passing null returns the view to always being ready for a pull down.
     */
    public void setSlidablyView(View slidableView) {
        this.slidableView = slidableView;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createLinearLayout(context, attrs);
    }

    protected LinearLayout createLinearLayout(Context context, AttributeSet attrs) {
        return new LinearLayout(context);
    }

    @Override
    public final void setOnRefreshListener(OnRefreshListener listener) {
        (getHeaderLayout()).setOnRefreshListener(listener);
    }

    @Override
    public void onRefreshComplete() {
        // Does nothing when no refresh is running.
        if (isRefreshing()) {
            getHeaderLayout().finishRefresh();
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        if (slidableView != null) {

            if (slidableView instanceof ListView) {
                ListView listView = (ListView) slidableView;
                boolean returnValue = false;
                // Ready only when position 0 is first and its top edge equals the list's top
                // padding. For example, with top padding 8, a child top of 8 is ready, while after
                // scrolling 3 px the top is 5 and the list is not ready.
                if (listView.getFirstVisiblePosition() == 0) {
                    if (listView.getChildCount() == 0) {
                        returnValue = false;
                    } else {
                        final View firstItemView = listView.getChildAt(0);
                        Rect itemRect = new Rect();
                        firstItemView.getHitRect(itemRect);
                        if (itemRect.top == listView.getPaddingTop()) {
                            returnValue = true;
                        }
                    }
                }

                if (listView.getChildCount() == 0) { // an empty list has no child views and counts as being at the top
                    returnValue = true;
                }
                return returnValue;
            } else if (slidableView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) slidableView;
                boolean returnValue = false;
                // Ready only when a first child exists, it is the adapter's first item, and its top
                // meets the top padding. An empty RecyclerView is never ready.
                if (recyclerView.getChildCount() > 0) {
                    final View firstItemView = recyclerView.getChildAt(0);
                    int firstVisibleItemPos = recyclerView.getChildAdapterPosition(firstItemView);
                    if (firstVisibleItemPos == 0) {
                        Rect itemRect = new Rect();
                        firstItemView.getHitRect(itemRect);
                        if (itemRect.top == recyclerView.getPaddingTop()) {
                            returnValue = true;
                        }
                    }
                }
                return returnValue;
            } else {
                // Any other view counts as ready only when it is not scrolled vertically.
                return slidableView.getScrollY() == 0;
            }

        } else {
            // With no slidable view set, a pull down is always allowed.
            return true;
        }
    }

    @Override
    protected boolean isReadyForPullUp() {
        return true;
    }
}
