/*
 * The contract the wheelviewnew WheelView reads for its item count and texts; indexes run from 0
 * to getItemsCount() - 1.
 */
package com.valnorix.higirl.widget.wheelview.wheelviewnew;

/**
 * Items of a WheelView, as strings.
 */
public interface WheelAdapter {

    int getItemsCount();

    /** The item at index, or null when there is none. */
    String getItem(int index);

    /** Length of the longest item in characters, -1 when unknown. */
    int getMaximumLength();
}
