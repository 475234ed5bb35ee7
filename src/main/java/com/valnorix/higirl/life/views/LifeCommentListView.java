/*
 * List that treats any shrink in its height as the soft keyboard appearing and scrolls a chosen
 * item to sit just above the new bottom edge. It also records the last position passed to
 * setSelection or setSelectionFromTop and reports it as the selected item, -1 before any call.
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

public class LifeCommentListView extends RefreshListView {

    // 软键盘是否显示
    public boolean keyboardShowing;

    // 最近一次选中的位置
    private int selectedPosition = -1;
    /**
     * Item to keep visible when the keyboard opens; -1 means the last visible item is used.
     */
    private int showPosition = -1;

    public LifeCommentListView(Context context) {
        super(context);
    }

    public LifeCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifeCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Any height decrease counts as the keyboard showing; an unchanged or larger height,
        // including the first layout from 0, counts as hidden.
        if (h - oldh < 0) {
            keyboardShowing = true;
            // 软键盘显示；没有指定位置时，默认显示最后一个可见项
            int position = getLastVisiblePosition();
            if (showPosition != -1) {
                position = showPosition;
            }

            // Null when the target item is off screen, in which case only the normal resize runs.
            View view = getChildAt(position - getFirstVisiblePosition());

            if (null != view) {
                // Aligns the item's bottom with the list bottom: a new height of 800 and an item
                // 120 tall put its top at 680.
                this.setSelectionFromTop(position, h - view.getMeasuredHeight());
            } else {
                super.onSizeChanged(w, h, oldw, oldh);
            }
        } else {
            keyboardShowing = false;
            // 软键盘消失
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        selectedPosition = position;
        super.setSelectionFromTop(position, y);
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        super.setSelection(position);
    }
}
