/*
 * A view that draws nothing of its own and forwards each size change to an optional listener,
 * after the View base class has handled it.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于通知大小改变了
 *
 */
public class SizeChangedView extends View {


    /**
     * 在Layout文件中使用
     */
    public SizeChangedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在Layout文件中使用
     */
    public SizeChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 实例化对象
     */
    public SizeChangedView(Context context) {
        super(context);
    }

    private SizeChangedListener sizeChangedListener;


    public interface SizeChangedListener {
        void onSizeChanged2();
    }

    /**
     * Only one listener is held; a later call replaces it, and passing null stops the callbacks.
     */
    public void setSizeChangedListener(SizeChangedListener l) {
        sizeChangedListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets no sizes, so it must read them from the view. With no listener set,
        // the change is simply ignored.
        if (sizeChangedListener != null) sizeChangedListener.onSizeChanged2();
    }
}
