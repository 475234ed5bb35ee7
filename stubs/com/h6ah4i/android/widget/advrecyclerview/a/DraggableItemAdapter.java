// Replacement of advrecyclerview's DraggableItemAdapter doing real work: what an adapter implements so that k (the drag-drop manager) can reorder its items.
package com.h6ah4i.android.widget.advrecyclerview.a;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by an adapter whose items can be dragged to a new place in the list by the
 * drag-drop manager {@link k}.
 */
public interface DraggableItemAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Whether a touch at (x, y), in pixels relative to the item view, starts dragging the item at
     * position (e.g. only when it falls on the item's drag handle).
     */
    boolean onCheckCanStartDrag(VH holder, int position, int x, int y);

    /**
     * Moves the item at fromPosition to toPosition in the adapter's data. The manager tells the
     * list about the move, unless the adapter calls notifyItemMoved itself.
     */
    void onMoveItem(int fromPosition, int toPosition);
}
