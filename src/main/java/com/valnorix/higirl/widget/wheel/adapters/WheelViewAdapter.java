/*
 * Two calls give the item count and each item's text, by index from 0.
 */
package com.valnorix.higirl.widget.wheel.adapters;

/**
 * Items of a WheelView.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** Text shown for the item at index. */
    CharSequence getItemText(int index);
}
