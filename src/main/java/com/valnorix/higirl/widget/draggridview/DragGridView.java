/*
 * Long-press drag for a grid, driven entirely from dispatchTouchEvent. A down on a movable cell
 * posts longPressRunnable. If the finger stays within touch slop for 600 ms, startDrag snapshots
 * the cell into dragBitmap, cancels the children's touch and hides the cell through the adapter.
 * While dragging, each move updates the finger position, asks the adapter to move the item under
 * it and posts autoScrollRunnable, which scrolls the parent scroll view near its edges;
 * dispatchDraw paints the snapshot at the finger. Up, cancel, pause or detach end the drag and
 * restore the parent's touch interception.
 */
package com.valnorix.higirl.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid whose items are reordered by long-press and drag. A long press lifts the item: a copy of
 * it follows the finger, its cell is left blank, and whenever the finger passes over another cell
 * the adapter (a {@link DragGridCallback}) is asked to move the item there. Fixed tiles (the
 * adapter's add button) are neither lifted nor dropped on.
 * <p>
 * Inside an ObservableScrollView (see setParentScrollView) the scroll view is held still while
 * dragging and scrolls when the finger nears its top or bottom edge.
 */
public class DragGridView extends GridView {

    /**
     * Hold time, in milliseconds, before a press becomes a drag.
     */
    private static final long DRAG_RESPONSE_MS = 600;
    /**
     * Pixels the parent scroll view moves per auto-scroll step. The step repeats every
     * AUTO_SCROLL_DELAY ms while the finger stays in an edge zone.
     */
    private static final int AUTO_SCROLL_STEP = 20;
    private static final long AUTO_SCROLL_DELAY = 25;

    /**
     * Main-looper handler for the long-press and auto-scroll runnables; both are removed on up,
     * cancel and pause.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Movement allowed before the pending long press is cancelled.
     */
    private int touchSlop;

    private ObservableScrollView parentScrollView;

    private boolean dragging = false;
    /**
     * Adapter position of the pressed cell. It is updated as the item moves, so it always names
     * the blank cell.
     */
    private int dragPosition = INVALID_POSITION;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * Screen y of the finger, used only for the auto-scroll edge test.
     */
    private int lastRawY;
    /** Finger offset inside the lifted cell, so the copy does not jump under the finger. */
    private int itemOffsetX;
    private int itemOffsetY;
    /**
     * Copy of the lifted cell, owned here and recycled in stopDrag.
     */
    private Bitmap dragBitmap;

    public DragGridView(Context context) {
        super(context);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Draws the floating copy partly transparent.
        dragPaint.setAlpha(180);
    }

    /**
     * The scroll view holding this grid: it stops intercepting touches during a drag and is
     * scrolled when the finger nears its edges.
     */
    public void setParentScrollView(ObservableScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    /**
     * Drops any drag in progress, for example when the screen is paused.
     */
    public void pause() {
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(autoScrollRunnable);
        if (dragging) {
            stopDrag();
        }
    }

    private DragGridCallback getCallback() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragGridCallback ? (DragGridCallback) adapter : null;
    }

    private boolean isFixed(int position) {
        DragGridCallback callback = getCallback();
        // An adapter without the callback and a point outside any cell both count as fixed, so
        // neither can start or receive a drag.
        return callback == null || position == INVALID_POSITION || callback.isAddButton(position);
    }

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point serves both the slop test and the finger offset inside the lifted
                // cell.
                downX = lastX = x;
                downY = lastY = y;
                lastRawY = (int) ev.getRawY();
                dragPosition = pointToPosition(x, y);
                if (!isFixed(dragPosition)) {
                    // Fixed tiles never schedule a long press.
                    handler.postDelayed(longPressRunnable, DRAG_RESPONSE_MS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                lastRawY = (int) ev.getRawY();
                if (dragging) {
                    moveTo(x, y);
                    invalidate();
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.post(autoScrollRunnable);
                    // Consumed while dragging, so neither the grid's own scrolling nor the
                    // children see these moves.
                    return true;
                }
                // Moving away before the long press fires is a normal scroll or tap.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                if (dragging) {
                    stopDrag();
                    // Consumed, so the lifted cell does not register a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        if (isFixed(dragPosition)) {
            return;
        }
        // The child index is relative to the first visible position. A cell scrolled off screen
        // has no child, and then no drag starts.
        View item = getChildAt(dragPosition - getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        dragging = true;
        itemOffsetX = downX - item.getLeft();
        itemOffsetY = downY - item.getTop();

        item.setDrawingCacheEnabled(true);
        Bitmap cache = item.getDrawingCache();
        // Copies the drawing cache before it is destroyed. A null cache gives a drag with no
        // floating image.
        dragBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
        item.destroyDrawingCache();
        item.setDrawingCacheEnabled(false);

        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Stops the direct parent from taking the gesture as its own scroll.
        getParent().requestDisallowInterceptTouchEvent(true);

        // The children must not turn the lifting touch into a click.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        // isFixed returned false above, so the callback is non-null here.
        getCallback().setHiddenPosition(dragPosition);
        invalidate();
    }

    private void moveTo(int x, int y) {
        int position = pointToPosition(x, y);
        DragGridCallback callback = getCallback();
        // Ignores points between cells, the cell already held and fixed tiles.
        if (callback == null || position == INVALID_POSITION || position == dragPosition || isFixed(position)) {
            return;
        }
        // The hidden position follows the item only when the adapter accepts the move; otherwise
        // the drag keeps its old cell.
        if (callback.moveItem(dragPosition, position)) {
            dragPosition = position;
            callback.setHiddenPosition(position);
        }
    }

    private void stopDrag() {
        dragging = false;
        DragGridCallback callback = getCallback();
        if (callback != null) {
            // Shows every cell again.
            callback.setHiddenPosition(INVALID_POSITION);
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    /**
     * Scrolls the parent scroll view while the finger rests in its top or bottom sixth, and keeps
     * moving the item under the (now different) cell.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging || parentScrollView == null) {
                return;
            }
            Rect visible = new Rect();
            if (!parentScrollView.getGlobalVisibleRect(visible)) {
                return;
            }
            // Edge zones are a sixth of the visible height. For a 1200 px tall scroll view, a
            // finger within 200 px of its top or bottom scrolls it by 20 px per step.
            int edge = visible.height() / 6;
            int step = 0;
            if (lastRawY < visible.top + edge) {
                step = -AUTO_SCROLL_STEP;
            } else if (lastRawY > visible.bottom - edge) {
                step = AUTO_SCROLL_STEP;
            }
            if (step != 0) {
                int before = parentScrollView.getScrollY();
                parentScrollView.scrollBy(0, step);
                int moved = parentScrollView.getScrollY() - before;
                // Stops rescheduling once the scroll view cannot move further; the next finger
                // move posts the runnable again.
                if (moved != 0) {
                    // The grid moved under a still finger: the finger is now over other content.
                    lastY += moved;
                    moveTo(lastX, lastY);
                    invalidate();
                    handler.postDelayed(this, AUTO_SCROLL_DELAY);
                }
            }
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the copy floats above them, offset so the finger keeps its
        // grip point on the lifted cell.
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, lastX - itemOffsetX, lastY - itemOffsetY, dragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends any drag and removes pending callbacks before the view detaches.
        pause();
        super.onDetachedFromWindow();
    }
}
