/*
 * Builds a single tint view when constructed and adds it to the decor view; after that, calls only
 * change the view's visibility and background colour. The height is read once from the system
 * dimen, so the view's height and getStatusBarHeight always agree. The setStatusBar* methods just
 * forward to setTintEnabled and setTintColor.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a screen whose window is translucent under the status bar
 * (FLAG_TRANSLUCENT_STATUS, set by the caller): a view the height of the status bar is laid over
 * the top of the window's decor view and takes the tint colour while the tint is enabled. Callers
 * pad their top layout by {@link #getStatusBarHeight()} so it is not drawn under the bar.
 */
public class StatusBarHelper {

    private final View tintView;
    private final int statusBarHeight;

    public StatusBarHelper(Activity activity) {
        statusBarHeight = readStatusBarHeight(activity.getResources());
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        // FrameLayout params with TOP gravity keep the view on the top edge, statusBarHeight px
        // tall. When the height is 0, the view takes no space at all.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // The view starts hidden, so nothing is drawn until setTintEnabled(true) is called.
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
    }

    private static int readStatusBarHeight(Resources resources) {
        // Looks up the platform dimen by name. getIdentifier returns 0 when there is no such
        // resource, and the height then falls back to 0 instead of calling getDimensionPixelSize
        // with a missing id.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Shows or hides the tint view. */
    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The ARGB colour of the tint view; 0 is fully transparent. */
    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        setTintEnabled(enabled);
    }

    public void setStatusBarTintColor(int color) {
        setTintColor(color);
    }

    /** The status bar height in px (0 when the system does not say). */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
