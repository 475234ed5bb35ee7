package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always uses its own fixed duration, ignoring the requested one.
 */
public class FixedDurationScroller extends Scroller {

    /**
     * In milliseconds. The constructor always replaces this default.
     */
    private int duration = 1000;  // default 1 second

    public FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is discarded, so every scroll takes the same time.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
