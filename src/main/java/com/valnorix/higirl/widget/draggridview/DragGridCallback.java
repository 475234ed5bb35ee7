package com.valnorix.higirl.widget.draggridview;

/**
 * Adapter side of DragGridView: the grid asks it to move an item while the user drags, and tells
 * it which cell to leave blank under the floating copy.
 */
public interface DragGridCallback {

    /**
     * Moves the item at oldPosition to newPosition, shifting the items in between.
     *
     * @return false when the move is refused (the grid then keeps the old position)
     */
    boolean moveItem(int oldPosition, int newPosition);

    /**
     * The cell at this position is drawn invisible; AdapterView.INVALID_POSITION shows all.
     */
    void setHiddenPosition(int position);

    /**
     * True for a fixed tile, such as the add button at the end of a photo grid: it is neither
     * dragged nor a drop target.
     */
    boolean isAddButton(int position);
}
