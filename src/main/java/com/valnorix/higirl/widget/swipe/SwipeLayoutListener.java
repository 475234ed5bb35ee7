package com.valnorix.higirl.widget.swipe;

/**
 * Events of a SwipeLayout. Every method has an empty default, so a listener overrides only what
 * it needs.
 */
public interface SwipeLayoutListener {

    /** After each layout pass of the swipe layout. */
    default void onLayoutEvent(SwipeLayout swipeLayout) {
    }

    /** The surface has been swiped fully open. */
    default void onOpen(SwipeLayout swipeLayout) {
    }

    /** The surface is back in place. */
    default void onClose(SwipeLayout swipeLayout) {
    }
}
