/*
 * Extends RefreshListView's scroll-state handling with two optional listeners. After the base
 * class runs its load-more checks, the start of a touch scroll is reported to the start listener,
 * and coming to rest is reported to the idle listener.
 */
package com.valnorix.higirl.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 在上拉加载的基础上增加了了滚动监听
 */
public class RefreshScrollListView extends RefreshListView {
    private ScrollStartListener startListener;
    private ScrollIdleListener idleListener;

    public interface ScrollStartListener {
        void onScrollStart();
    }

    public interface ScrollIdleListener {
        void onScrollIdle();
    }

    public RefreshScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The base handler runs first, so a load-more triggered by reaching the bottom has already
        // started when the idle listener is called.
        super.onScrollStateChanged(view, scrollState);

        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (startListener != null) {
                startListener.onScrollStart();
            }
        } else if (scrollState == SCROLL_STATE_IDLE) {
            if (idleListener != null) {
                idleListener.onScrollIdle();
            }
        }
    }


}
