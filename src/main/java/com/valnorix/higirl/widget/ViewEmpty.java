/*
 * Builds its single text view in code in either constructor, so the placeholder works the same
 * whether inflated or created directly. It starts with a default message; setMessage replaces that
 * text, and getMessageView returns the same view for other styling.
 */
package com.valnorix.higirl.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder shown where a list has no rows: one centred line of grey text. Lists add it as a
 * sibling or footer and toggle its visibility; setMessage changes the text.
 */
public class ViewEmpty extends LinearLayout
{
    private TextView messageView;

    public ViewEmpty(Context context)
    {
        super(context);
        initViews(context);
    }

    public ViewEmpty(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context)
    {
        setOrientation(VERTICAL);
        // Centres the text view inside whatever size the list gives the layout.
        setGravity(Gravity.CENTER);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#999999"));
        // Size is in sp, so it follows the user's font scale.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 30dp on every side, e.g. 60px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText("没有找到相关数据");
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    public TextView getMessageView()
    {
        return messageView;
    }
}
