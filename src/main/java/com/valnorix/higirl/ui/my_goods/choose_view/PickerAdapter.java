package com.valnorix.higirl.ui.my_goods.choose_view;

import android.view.View;

/**
 * Supplies MultipleChosePicker with its grid: the items and their views, and the grid's geometry
 * in pixels. totalWidth is split into getColumnCount() columns after the two side paddings and
 * the spacings between columns; only getCollapsedRowCount() rows show until the picker is
 * expanded.
 */
public abstract class PickerAdapter {

    /** Number of items in the grid. */
    public abstract int getCount();

    /** The item at position, handed back to getView. */
    public abstract Object getItem(int position);

    /** A new view showing item. */
    public abstract View getView(Object item);

    /** Columns per row; must be > 0. */
    public abstract int getColumnCount();

    /** Rows shown while the picker is collapsed; must be > 0. */
    public abstract int getCollapsedRowCount();

    /** Width of the whole grid in px. */
    public abstract int getTotalWidth();

    /** Left and right padding of the grid in px. */
    public abstract int getHorizontalPadding();

    /** Space between two columns in px. */
    public abstract int getHorizontalSpacing();

    /** Space between two rows in px; must be >= 0. */
    public abstract int getVerticalSpacing();
}
