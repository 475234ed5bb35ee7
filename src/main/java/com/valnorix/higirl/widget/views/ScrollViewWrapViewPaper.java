/*
 * ViewPager that decides, for each gesture, whether it or its scrolling ancestors own the touch.
 * It compares the total horizontal and vertical finger travel accumulated since the down event.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewWrapViewPaper extends ViewPager {

    private float lastX, lastY;

    private float totalDeltaX, totalDeltaY;

    public ScrollViewWrapViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent e) {
        // Super handles the event first; its result is kept for down and any other action, but a
        // move replaces it with the direction test.
        boolean requestInterceptMoveEvent = super.dispatchTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float thisX = e.getX();
                float thisY = e.getY();
                float deltaX = Math.abs(thisX - lastX);
                float deltaY = Math.abs(thisY - lastY);
                // Absolute per-move steps are summed, so back-and-forth wiggles add to the total
                // instead of cancelling out.
                totalDeltaX = totalDeltaX + deltaX;
                totalDeltaY = totalDeltaY + deltaY;
                lastX = thisX;
                lastY = thisY;
                // Example: moves of (dx 5, dy 3) then (dx 2, dy 6) give totals 7 and 9, so
                // vertical wins; ties also go to the vertical side.
                if (totalDeltaX > totalDeltaY) {
                    requestInterceptMoveEvent = true;
                } else {
                    requestInterceptMoveEvent = false;
                }
        }

        // Mostly horizontal travel stops ancestors from intercepting; otherwise the block is
        // lifted so a vertical parent such as a ScrollView can take over.
        if (requestInterceptMoveEvent) {
            requestDisallowInterceptTouchEvent(true);
        } else {
            requestDisallowInterceptTouchEvent(false);
        }

        return requestInterceptMoveEvent;
    }


}
