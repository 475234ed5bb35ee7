/*
 * Holds the enum that swipe adapters use to choose how many rows may be open at once.
 */
package com.valnorix.higirl.widget.swipe;

/**
 * Settings shared by the swipe widgets.
 */
public class SwipeConfig {

    /**
     * How many rows of a SwipeListAdapter may stay open: Single closes the open row when another
     * one opens, Multiple leaves them.
     */
    public enum Mode {
        Single, Multiple
    }
}
