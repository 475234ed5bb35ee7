/*
 * RelativeLayout that, once armed by setShowFloat(true), takes the next touch event before its
 * children see it, fires a callback, and disarms itself.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.valnorix.higirl.background.callback.Callback2;

public class RelativeFloatView extends RelativeLayout {

    private Callback2 listener;

    private boolean showFloat = false;

    public RelativeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Acts on whatever event arrives first, usually a down. Returning true routes the gesture
        // to this layout instead of its children, and clearing the flag means only one gesture is
        // taken per arming.
        if (showFloat) {
            if (listener != null) {
                listener.call();
            }
            showFloat = false;
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


}
