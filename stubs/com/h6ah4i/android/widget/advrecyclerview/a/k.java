// Replacement of advrecyclerview's RecyclerViewDragDropManager (scrambled as com.h6ah4i.android.widget.advrecyclerview.a.k) doing real work: drag-to-reorder over recyclerview-v7's ItemTouchHelper.
package com.h6ah4i.android.widget.advrecyclerview.a;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag-drop manager: wraps an adapter ({@link #a(RecyclerView.Adapter)}), attaches to its
 * RecyclerView ({@link #a(RecyclerView)}) and lets the user drag an item up or down. A drag starts
 * when the touch goes down where the adapter's {@link DraggableItemAdapter#onCheckCanStartDrag}
 * allows it; each place passed is handed to {@link DraggableItemAdapter#onMoveItem}. The dragged
 * item is drawn over the shadow drawable given to {@link #a(NinePatchDrawable)}.
 */
public class k {

    private NinePatchDrawable shadow;
    private DraggableItemWrapperAdapter wrapper;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private boolean dragging;
    private boolean released;

    private final ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
            if (wrapper == null || !wrapper.isDraggable()) {
                return 0;
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (wrapper == null || from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            // Runs at every position the dragged item passes, so onMoveItem is called many times
            // in one drag; the real library calls it once, when the item is dropped.
            wrapper.moveItem(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            if (shadow != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                View view = holder.itemView;
                Rect padding = new Rect();
                shadow.getPadding(padding);
                int left = (int) (view.getLeft() + dX);
                int top = (int) (view.getTop() + dY);
                shadow.setBounds(left - padding.left, top - padding.top,
                        left + view.getWidth() + padding.right, top + view.getHeight() + padding.bottom);
                shadow.draw(c);
            }
            super.onChildDraw(c, rv, holder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /** Starts a drag when the touch goes down on a part of an item its adapter allows. */
    private final RecyclerView.OnItemTouchListener handleListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN || dragging || wrapper == null) {
                return false;
            }
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return false;
            }
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
            int position = holder.getAdapterPosition();
            int x = (int) (e.getX() - child.getLeft() - child.getTranslationX());
            int y = (int) (e.getY() - child.getTop() - child.getTranslationY());
            if (position != RecyclerView.NO_POSITION && wrapper.canStartDrag(holder, position, x, y)) {
                touchHelper.startDrag(holder);
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public k() {
    }

    /** The drawable drawn under the dragged item. */
    public void a(NinePatchDrawable drawable) {
        this.shadow = drawable;
    }

    /** Wraps the adapter; set the returned adapter on the RecyclerView. */
    public RecyclerView.Adapter a(RecyclerView.Adapter adapter) {
        checkNotReleased();
        if (wrapper != null) {
            throw new IllegalStateException("an adapter is already wrapped");
        }
        wrapper = new DraggableItemWrapperAdapter(adapter);
        return wrapper;
    }

    /** Attaches to the RecyclerView that shows the wrapped adapter. */
    public void a(RecyclerView recyclerView) {
        checkNotReleased();
        if (this.recyclerView != null) {
            throw new IllegalStateException("already attached to a RecyclerView");
        }
        this.recyclerView = recyclerView;
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(handleListener);
    }

    /** Ends a drag in progress; the item stays where it has been moved to. */
    public void d() {
        if (dragging && recyclerView != null) {
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            recyclerView.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    /** Ends any drag and detaches from the RecyclerView; the manager cannot be used again. */
    public void b() {
        d();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(handleListener);
            touchHelper.attachToRecyclerView(null);
        }
        recyclerView = null;
        touchHelper = null;
        wrapper = null;
        shadow = null;
        dragging = false;
        released = true;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("the drag-drop manager has been released");
        }
    }
}
