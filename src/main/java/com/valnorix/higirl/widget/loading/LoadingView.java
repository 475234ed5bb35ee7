/*
 * Builds its whole look in code at construction: a vertical centred layout with padding, a rounded
 * translucent background and a fixed-size indeterminate spinner.
 */
package com.valnorix.higirl.widget.loading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Content of the waiting dialog: a spinning progress indicator on a dark rounded square. The
 * dialog's own message is not shown.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors run it, so an inflated view looks the same as one made in code.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // 20 dp on every side frames the 40 dp spinner inside the rounded square.
        int padding = dp(20);
        setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(dp(8));
        setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(dp(40), dp(40)));
    }

    /**
     * Converts dp to pixels for this screen and truncates the result, e.g. 20 dp at density 2.625
     * is 52.5, giving 52.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
