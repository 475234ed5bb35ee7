/*
 * Serves the elements of an array as wheel strings. A null array counts as empty, and a null
 * element shows as an empty string.
 */
package com.valnorix.higirl.widget.wheelview.wheelviewnew;

/**
 * Wheel items from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        // An index out of range, or a missing array, gives null, as WheelAdapter allows.
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        return items[index] == null ? "" : items[index].toString();
    }

    @Override
    public int getMaximumLength() {
        // Null elements are skipped, and an empty or null array gives 0 rather than -1.
        int max = 0;
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    max = Math.max(max, item.toString().length());
                }
            }
        }
        return max;
    }
}
