/*
 * Keeps a reference to the given array rather than a copy, so later changes to its elements show
 * in the wheel. Out-of-range indexes give null.
 */
package com.valnorix.higirl.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        // A null element becomes an empty string rather than null, so the wheel still gives it a
        // row instead of skipping it.
        return item == null ? "" : item.toString();
    }
}
