/*
 * Subclasses the group_detail GroupTagView and only passes its constructor arguments through, so
 * it draws and behaves exactly like that view under another package.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The group tag chip under the name the chat screens use: the same view as
 * com.valnorix.higirl.ui.group_detail.GroupTagView (setString, frontPoint, behindPoint).
 */
public class GroupTagView extends com.valnorix.higirl.ui.group_detail.GroupTagView {

    public GroupTagView(Context context) {
        super(context);
    }

    public GroupTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
