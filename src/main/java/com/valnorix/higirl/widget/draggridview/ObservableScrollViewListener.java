/*
 * Callback contract that ObservableScrollView calls on each change of its scroll offset.
 */
package com.valnorix.higirl.widget.draggridview;

/**
 * Told about every scroll of an ObservableScrollView.
 */
public interface ObservableScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
