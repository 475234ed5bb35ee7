/*
 * Maps wheel index i to the number minValue + i, computed on demand rather than stored.
 */
package com.valnorix.higirl.widget.wheelview.wheelviewnew;

/**
 * Wheel items for the whole numbers from minValue to maxValue inclusive, shown as plain decimal
 * numbers (so Integer.valueOf(getItem(i)) gives the number back).
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and a maxValue below minValue gives 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Checks both ends because the minus sign counts: -100 to 5 gives 4.
        return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
    }
}
