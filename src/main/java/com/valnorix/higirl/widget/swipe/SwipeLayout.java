/*
 * Lets ViewDragHelper move the last child horizontally between left 0 and minus the first child's
 * width, while the first child is placed again at the right edge after every layout or jump.
 * Programmatic moves go through moveSurfaceTo, either animated by the helper and computeScroll or
 * by a direct offset. The open flag changes only when the surface rests exactly at one end, and
 * listeners then hear onOpen or onClose. Touch interception also turns a tap on an open surface
 * into a close.
 */
package com.valnorix.higirl.widget.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row that reveals actions by a swipe to the left. The first child is the bottom view (for
 * example a trash button) kept at the right edge; the second child is the surface, which the user
 * drags left by up to the bottom view's width. Released past half way (or flung left) it stays
 * open, otherwise it slides back. A tap on an open surface closes it.
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    /**
     * Iterated as copies so a listener may add or remove listeners while it is being called.
     */
    private final List<SwipeLayoutListener> listeners = new ArrayList<SwipeLayoutListener>();

    /**
     * Set only by updateOpenState, when the surface rests at one end.
     */
    private boolean open = false;
    /**
     * True while the current gesture began on the surface of an open row and has not yet become a
     * horizontal drag.
     */
    private boolean closeOnTap = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void addSwipeLayoutListener(SwipeLayoutListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeLayoutListener(SwipeLayoutListener listener) {
        listeners.remove(listener);
    }

    /**
     * With a single child there is no bottom view, and that child is the surface.
     */
    public View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * How far the surface can move left; 0 when there is no bottom view or it has not been
     * measured, which disables dragging.
     */
    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurfaceTo(-getDragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(0, smooth);
    }

    /** Slides the surface back (same as {@link #close()}). */
    public void e() {
        close();
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns false when nothing needs to move, so the direct path then
        // still runs and settles the open state at once; the animated path updates it when the
        // helper goes idle.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            layoutBottomView();
            updateOpenState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        // Read before super.onLayout, which puts the surface back at its closed place.
        int surfaceLeft = surface != null ? surface.getLeft() : 0;
        super.onLayout(changed, left, top, right, bottom);
        // Keep the surface where the user left it, clamped to the allowed range.
        if (surface != null) {
            // Example with a 200 px bottom view: a saved left of -250 becomes -200 and +30 becomes
            // 0.
            int target = Math.max(-getDragDistance(), Math.min(0, surfaceLeft));
            surface.offsetLeftAndRight(target - surface.getLeft());
        }
        layoutBottomView();
        for (SwipeLayoutListener listener : new ArrayList<SwipeLayoutListener>(listeners)) {
            listener.onLayoutEvent(this);
        }
    }

    /** The bottom view sits at the right edge, under the surface. */
    private void layoutBottomView() {
        View bottomView = getBottomView();
        if (bottomView == null) {
            return;
        }
        int width = bottomView.getMeasuredWidth();
        int right = getWidth() - getPaddingRight();
        // Only the horizontal place changes; the top stays where the FrameLayout put it.
        bottomView.layout(right - width, bottomView.getTop(), right, bottomView.getTop() + bottomView.getMeasuredHeight());
    }

    private void updateOpenState() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int distance = getDragDistance();
        // Fires only on a real change, so listeners never hear the same event twice in a row.
        if (surface.getLeft() == 0 && open) {
            open = false;
            for (SwipeLayoutListener listener : new ArrayList<SwipeLayoutListener>(listeners)) {
                listener.onClose(this);
            }
        } else if (distance > 0 && surface.getLeft() == -distance && !open) {
            open = true;
            for (SwipeLayoutListener listener : new ArrayList<SwipeLayoutListener>(listeners)) {
                listener.onOpen(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View surface = getSurfaceView();
            Rect hit = new Rect();
            // A down on an open surface is taken here, so the surface's own children do not get
            // the tap and it can close the row instead.
            if (open && surface != null) {
                surface.getHitRect(hit);
                closeOnTap = hit.contains((int) ev.getX(), (int) ev.getY());
            } else {
                closeOnTap = false;
            }
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        return intercept || closeOnTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        int action = event.getActionMasked();
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            // Stops a scrolling parent such as a list from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Past the horizontal slop the gesture is a drag, not a tap, so release will not close
            // the row.
            if (dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_HORIZONTAL)) {
                closeOnTap = false;
            }
        }
        if (action == MotionEvent.ACTION_UP && closeOnTap) {
            closeOnTap = false;
            close();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            closeOnTap = false;
        }
        // Always true so this view keeps receiving the later events of the gesture, which the
        // helper needs.
        return true;
    }

    @Override
    public void computeScroll() {
        // Called on each frame while the helper settles; when it reports the end, the drag state
        // turns idle and the open flag is updated.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface is captured, and only when there is something under it to reveal.
            return child == getSurfaceView() && getDragDistance() > 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the surface between fully open (-distance) and closed (0); it never moves
            // right of its rest place.
            return Math.max(-getDragDistance(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int distance = getDragDistance();
            boolean shouldOpen;
            // A fast fling decides by its direction, a slow release by position; e.g. with a 200
            // px bottom view a release at left -120 opens (120 > 100) and one at -90 closes.
            if (xvel < -dragHelper.getMinVelocity()) {
                shouldOpen = true;
            } else if (xvel > dragHelper.getMinVelocity()) {
                shouldOpen = false;
            } else {
                shouldOpen = -releasedChild.getLeft() > distance / 2;
            }
            dragHelper.settleCapturedViewAt(shouldOpen ? -distance : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The open flag is judged only once movement has stopped, from where the surface came
            // to rest.
            if (state == ViewDragHelper.STATE_IDLE) {
                updateOpenState();
            }
        }
    }
}
