/*
 * A vertical LinearLayout whose scroll offset animates between 0 and one header height, used to
 * slide a header out of view and back. A Scroller with accelerate-decelerate easing drives the
 * scroll frame by frame through computeScroll, and scrollTo clamps every offset into that range.
 * The height of the R.id.container child is set by hand, so it can fill the full layout while the
 * header is hidden and shrink back afterwards.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valnorix.higirl.R;

public class ScrollLinearLayoutForMessageCenter extends LinearLayout {
    private FrameLayout contentContainer;

    private Scroller scroller = null;
    /**
     * Read from R.dimen.header_height; it is both the expand distance and the upper limit of the
     * scroll offset.
     */
    private int headerHeight = 0;
    /**
     * Updated on every layout pass, so fill and shrink use the height from the latest layout.
     */
    private int contentHeight = 0;

    public ScrollLinearLayoutForMessageCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    public ScrollLinearLayoutForMessageCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public ScrollLinearLayoutForMessageCenter(Context context) {
        super(context);
        initScroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // fillContentHeight and shrinkContentHeight need this child, so the layout must be
        // inflated from XML with a FrameLayout of id container.
        contentContainer = (FrameLayout)findViewById(R.id.container);
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
    }

    /**
     * Scrolls by one header height from the current offset. scrollTo clamps the result, so
     * starting at 50 with a header of 120 stops at 120, not 170.
     */
    public void expandHeader(int duration) {
        scroller.startScroll(0, getScrollY(), 0, headerHeight, duration);
        invalidate();
    }

    /**
     * Scrolls by minus the current offset, so the layout returns to 0 from any starting point.
     */
    public void collapseHeader(int duration) {
        scroller.startScroll(0, getScrollY(), 0, - getScrollY(), duration);
        invalidate();
    }

    /**
     * Falls back to the measured height if no layout pass has run yet, then sizes the container to
     * the full layout height.
     */
    public void fillContentHeight() {
        if(contentHeight == 0) {
            contentHeight = getMeasuredHeight();
        }
        android.widget.LinearLayout.LayoutParams lp = (LayoutParams)contentContainer.getLayoutParams();
        lp.height = contentHeight;
        contentContainer.setLayoutParams(lp);
    }

    /**
     * With a layout height of 1000 and a header of 120, the container becomes 880 px tall.
     */
    public void shrinkContentHeight() {
        if(contentHeight == 0) {
            contentHeight = getMeasuredHeight();
        }
        int height = contentHeight - headerHeight;
        android.widget.LinearLayout.LayoutParams lp = (LayoutParams)contentContainer.getLayoutParams();
        lp.height = height;
        contentContainer.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        contentHeight = bottom - top;
    }

    @Override
    public void scrollTo(int x, int y) {
        if(y < 0) {
            y = 0;
        }
        if(y > headerHeight) {
            y = headerHeight;
        }
        if(y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current position and invalidates again, until
        // computeScrollOffset reports that the animation has ended.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
