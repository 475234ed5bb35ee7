/*
 * Every scroll, whether from a finger drag, the Scroller animation or setTopViewHeight, ends in
 * the overridden scrollTo. scrollTo clamps the offset to 0..topViewHeight and reports each change
 * in the hidden state to the listener. onInterceptTouchEvent watches moves and takes over a
 * gesture when it should move the layout; onTouchEvent then scrolls by the finger's delta.
 * showTopView and expandTopView start a Scroller animation that computeScroll drives frame by
 * frame. Until setTopViewHeight is called the range is 0, so nothing can scroll.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout of two children: the top view (the circle header) and the content under it (the
 * goods list). The content is as tall as this layout, so the two together are taller than the
 * screen and the layout scrolls itself between 0 (top view fully shown) and the top view's height
 * (top view gone, content filling the layout).
 * <p>
 * Dragging up first scrolls the top view away; once it is gone the content scrolls. Dragging down
 * brings the top view back only while the content is at its first row. The listener hears when
 * the top view has gone entirely (showDownIcon) and when part of it shows again (hideDownIcon).
 * The top view reports its height through setTopViewHeight on each layout pass.
 */
public class StickyNavLayoutForBuyCircleInfo extends LinearLayout {

    /**
     * Told when the top view is scrolled out entirely, and when it starts to show again.
     */
    public interface TopViewHiddenListener {
        void showDownIcon();

        void hideDownIcon();
    }

    private View topView;
    private View contentView;
    private int topViewHeight;
    /**
     * The hidden state last reported to the listener; scrollTo compares against it so each change
     * is reported once.
     */
    private boolean topHidden;
    private TopViewHiddenListener topViewHiddenListener;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * The finger's Y at the last handled event; drags scroll by the change from it.
     */
    private float lastY;
    private boolean dragging;

    public StickyNavLayoutForBuyCircleInfo(Context context) {
        this(context, null);
    }

    public StickyNavLayoutForBuyCircleInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are picked up only once, here, so views added later from code are never used as
        // top or content.
        if (getChildCount() > 0) {
            topView = getChildAt(0);
        }
        if (getChildCount() > 1) {
            contentView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content takes the layout's whole height, so it fills the layout once the top view
        // has been scrolled away.
        if (contentView != null) {
            // For example, a layout 1000 px tall with a 300 px top view measures the content at
            // exactly 1000, giving a 1300 px column and a scroll range of 0 to 300.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            contentView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
    }

    public void setTopViewHiddenListener(TopViewHiddenListener listener) {
        this.topViewHiddenListener = listener;
    }

    /**
     * The scroll range. A hidden top view stays hidden at its new height; a shown one keeps its
     * offset, cut to the new range.
     */
    public void setTopViewHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        // An unchanged height skips the scroll, so no listener call follows.
        if (topViewHeight == height) {
            return;
        }
        topViewHeight = height;
        if (topHidden) {
            scrollTo(0, topViewHeight);
        } else {
            // Scrolling to the current offset clamps it: at scrollY 250, a new height of 200 moves
            // it to 200, which counts as hidden and calls showDownIcon.
            scrollTo(0, getScrollY());
        }
    }

    /**
     * Scrolls the top view back fully into sight within duration milliseconds.
     */
    public void showTopView(int duration) {
        smoothScrollTo(0, duration);
    }

    /**
     * Like showTopView, but does nothing while the top view is already fully shown or a scroll is
     * running, so it may be called on every layout pass.
     */
    public void expandTopView(int duration) {
        if (getScrollY() == 0 || !scroller.isFinished()) {
            return;
        }
        smoothScrollTo(0, duration);
    }

    private void smoothScrollTo(int y, int duration) {
        // A running animation is stopped so the new one starts from where the layout is now.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int startY = getScrollY();
        scroller.startScroll(0, startY, 0, y - startY, Math.max(duration, 0));
        // The redraw makes the framework call computeScroll, which moves the layout step by step.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Each step asks for another frame until computeScrollOffset reports the animation
            // done.
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is ignored, so scrolling is only vertical; scrollBy also arrives here, so drags are
        // clamped too.
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        if (y < 0) {
            y = 0;
        }
        super.scrollTo(0, y);
        // With a height of 0 the top view never counts as hidden, so showDownIcon cannot fire.
        boolean hidden = topViewHeight > 0 && y >= topViewHeight;
        if (hidden != topHidden) {
            topHidden = hidden;
            if (topViewHiddenListener != null) {
                if (hidden) {
                    topViewHiddenListener.showDownIcon();
                } else {
                    topViewHiddenListener.hideDownIcon();
                }
            }
        }
    }

    /**
     * True when the content cannot scroll further up, that is, it shows its first row.
     */
    private boolean isContentAtTop() {
        // A missing content view counts as being at the top.
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                // A touch stops a running animation where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                // Moves within touchSlop leave lastY at the down point, so small moves add up
                // until together they pass the slop.
                if (Math.abs(dy) > touchSlop) {
                    // Up while the top view still shows, or down while the content is at its
                    // first row and the top view is not fully shown: the layout scrolls itself.
                    if ((dy < 0 && !topHidden) || (dy > 0 && getScrollY() > 0 && isContentAtTop())) {
                        dragging = true;
                        // Restarting from this point keeps the first scroll in onTouchEvent from
                        // jumping by the slop distance.
                        lastY = y;
                        // Once intercepted, the rest of the gesture comes to this layout, so the
                        // content scrolls again only with a new gesture.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Taking the down event lets the layout drag itself when the touch lands where no
                // child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up by 20 px gives dy -20 and scrollBy(0, 20), hiding 20 px
                    // more of the top view.
                    scrollBy(0, (int) -dy);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
