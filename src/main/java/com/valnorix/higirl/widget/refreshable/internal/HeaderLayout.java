/*
 * Builds a strip of fixed 56 dp height with a hidden spinner and a hint text, and switches it
 * among four looks driven by PullToRefreshBase.setState: rest, pulling, release and refreshing.
 * The footer flag only picks the hint texts and the side the content clings to. A refreshing flag,
 * cleared by reset, makes one refresh call the OnRefreshListener once, and finishRefresh runs
 * reset before the RefreshCallback so the look is at rest when the owner scrolls back.
 */
package com.valnorix.higirl.widget.refreshable.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.widget.refreshable.PullToRefreshBase;

/**
 * The strip revealed above (or, as a footer, below) a pull-to-refresh view: a hint text and a
 * spinner. It also holds the refresh listeners: {@link #refreshing()} calls the OnRefreshListener,
 * and {@link #finishRefresh()} (after the data arrived) calls the RefreshCallback, which lets the
 * owning view return to its rest state.
 */
public class HeaderLayout extends FrameLayout {

    /**
     * Picks the footer texts and top alignment instead of the header ones; fixed at construction.
     */
    private final boolean footer;
    private final TextView hintView;
    private final ProgressBar progressBar;
    /**
     * Strip height in pixels, 56 dp at the current density, e.g. 112 px at density 2.
     */
    private final int contentSize;

    private PullToRefreshBase.OnRefreshListener refreshListener;
    private PullToRefreshBase.RefreshCallback refreshCallback;
    /**
     * True from refreshing() until reset(); keeps the listener from being called twice.
     */
    private boolean refreshing = false;

    /**
     * @param footer true for the strip below the content (pull up to load more)
     */
    public HeaderLayout(Context context, boolean footer) {
        this(context, null, footer);
    }

    /** A header strip (the one above the content). */
    public HeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    private HeaderLayout(Context context, AttributeSet attrs, boolean footer) {
        super(context, attrs);
        this.footer = footer;

        contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);

        int spinnerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinnerSize, spinnerSize);
        // The gap between spinner and text is half the spinner size.
        spinnerParams.rightMargin = spinnerSize / 2;
        inner.addView(progressBar, spinnerParams);

        hintView = new TextView(context);
        hintView.setTextColor(Color.parseColor("#999999"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        inner.addView(hintView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The header's content clings to its bottom edge and the footer's to its top, the edges
        // that face the content.
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize,
                footer ? Gravity.TOP : Gravity.BOTTOM));
        // Starts in the rest look: hint text set, spinner hidden.
        reset();
    }

    /** Height of the strip: a pull past it is a release-to-refresh. */
    public int getContentSize() {
        return contentSize;
    }

    public boolean isFooter() {
        return footer;
    }

    /**
     * Shares its name with the overload below; the argument type decides which field is set.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnRefreshListener(PullToRefreshBase.RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    /** Rest state: the pull hint, no spinner. */
    public void reset() {
        // Clearing the flag lets the next refreshing() call the listener again.
        refreshing = false;
        progressBar.setVisibility(View.GONE);
        hintView.setText(footer ? R.string.widget_ptr_pull_up : R.string.widget_ptr_pull_down);
    }

    /** Pulled, but not far enough to refresh on release. */
    public void pullToRefresh() {
        // Only the text changes; the spinner stays as it was.
        hintView.setText(footer ? R.string.widget_ptr_pull_up : R.string.widget_ptr_pull_down);
    }

    /** Pulled far enough: releasing now refreshes. */
    public void releaseToRefresh() {
        hintView.setText(footer ? R.string.widget_ptr_release_load : R.string.widget_ptr_release);
    }

    /**
     * Shows the spinner and asks the listener for data. Calling it again while refreshing does
     * nothing.
     */
    public void refreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(footer ? R.string.widget_ptr_loading : R.string.widget_ptr_refreshing);
        // Called after the look is switched, so a listener that finishes synchronously through
        // onRefreshComplete leaves the strip at rest.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The data arrived: back to the rest look, then the callback lets the owner scroll back.
     */
    public void finishRefresh() {
        // Called with no refresh running it still resets the look; the base view's callback then
        // ignores the call.
        reset();
        if (refreshCallback != null) {
            refreshCallback.onRefreshFinished();
        }
    }
}
