/*
 * LinearLayout that infers keyboard show or hide from its own height changes and reports the
 * result to a listener.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

    private OnSizeChangedListener listener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // Only jumps of more than 300 px count. A drop from 1800 to 1000 reports shown, a rise
            // from 1000 to 1800 reports hidden, and a 200 px change reports nothing. The first
            // sizing from height 0 counts as a rise and reports hidden.
            if (oldh - h > 300) {
                // 高度变小了,表示键盘显示了
                listener.onKeyboardVisibilityChanged(true);
            } else if (h - oldh > 300) {
                // 高度变大了,表示键盘隐藏了
                listener.onKeyboardVisibilityChanged(false);
            }
        }
    }

    public interface OnSizeChangedListener {
        public void onKeyboardVisibilityChanged(boolean show);
    }

}
