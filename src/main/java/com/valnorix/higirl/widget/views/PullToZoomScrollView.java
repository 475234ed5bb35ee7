/*
 * Builds a ScrollView holding one vertical LinearLayout column. The base's zoom container is
 * inserted at index 0, and setContent's view is appended after it. The inner scroll view reports
 * every scroll change to the base's scrollListener as minus its Y offset. isAtTop lets a zoom
 * start only at scroll 0.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-to-zoom over a ScrollView: the zoom container (picture plus header) is the first child of
 * the scrolled column and the content set with setContent follows it. A pull down while the
 * scroll view is at its top stretches the picture. The scroll listener gets minus the scroll
 * offset, 0 at rest and negative as the content scrolls up.
 */
public class PullToZoomScrollView extends PullToZoomViewBase<ScrollView> {

    /** The scrolled column: zoom container first, then the content. */
    private LinearLayout columnView;
    /**
     * The one view added by setContent, kept so that the next call can remove it.
     */
    private View contentChild;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        // InternalScrollView is used so that scroll changes reach scrollListener.
        ScrollView scrollView = new InternalScrollView(context);
        // Fill viewport stretches a short column to the scroll view's full height.
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        columnView = new LinearLayout(context);
        columnView.setOrientation(VERTICAL);
        scrollView.addView(columnView, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected void onContainerCreated(View container) {
        // Index 0 keeps the container above the content even if setContent ran first.
        columnView.addView(container, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts view under the zoom container, replacing the previous content. */
    public void setContent(View view) {
        if (contentChild != null) {
            columnView.removeView(contentChild);
        }
        contentChild = view;
        if (view != null) {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            columnView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected boolean isAtTop() {
        // Only a scroll offset of exactly 0 counts as the top.
        return contentView.getScrollY() == 0;
    }

    private class InternalScrollView extends ScrollView {

        InternalScrollView(Context context) {
            super(context);
        }

        /**
         * Every scroll change, whether from a drag, a fling or scrollTo, reaches the listener here
         * after the ScrollView has applied it.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) {
                scrollListener.onPullScroll(-t);
            }
        }
    }
}
