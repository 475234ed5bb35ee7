/*
 * A TextView styled in init as a rounded red pill with white 10sp text, sized in dp through
 * dpToPx. setTargetView places it in the target's FrameLayout, wrapping the target in one when
 * needed. FrameLayout params with top right gravity put it in the corner. The badge has only one
 * parent at a time: each call first detaches it from the previous one.
 */
package com.valnorix.higirl.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge drawn over the top right corner of another view (an avatar or a tab
 * icon). The caller sets its text and shows or hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout params are used because the badge only ever goes into a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(params);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = dpToPx(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dpToPx(16));
        setMinHeight(dpToPx(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Half of the 16dp minimum height, so a one-digit badge is a circle and longer text makes
        // a pill.
        background.setCornerRadius(dpToPx(8));
        setBackgroundDrawable(background);
    }

    /**
     * Puts the badge over target. A target inside a FrameLayout gets the badge as a sibling;
     * otherwise the target is wrapped in a new FrameLayout that takes its place and layout params.
     */
    public void setTargetView(android.view.View target) {
        // A view that already has a parent cannot be added again, so the badge leaves its old
        // target first; a null target simply removes it.
        ViewParent current = getParent();
        if (current instanceof ViewGroup) {
            ((ViewGroup) current).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A target without a parent gets no badge.
        ViewParent parent = target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The index is read before the removal, so the wrapper takes the target's exact slot
            // and layout params.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            group.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
