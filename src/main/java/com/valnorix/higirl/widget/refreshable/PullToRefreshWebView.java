/*
 * Supplies a WebView as the refreshable content and answers both edge checks from its vertical
 * scroll offset against the zoomed page height.
 */
package com.valnorix.higirl.widget.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Pull-to-refresh around a WebView: a pull down is allowed when the page is scrolled to its top,
 * a pull up when it is scrolled to its end.
 */
public class PullToRefreshWebView extends PullToRefreshBase {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    /** Makes the WebView; subclasses may configure it further. */
    protected WebView createWebView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        // attrs are passed on, so the WebView would take the outer view's id from them; clearing
        // it keeps two views from sharing that id.
        webView.setId(View.NO_ID);
        return webView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        WebView webView = (WebView) getRefreshableView();
        // Page height in pixels after zoom, e.g. 1000 at scale 1.5 is 1500; with an 800 px view
        // the end is reached at scrollY 700, and a page shorter than the view is always ready.
        float exactContentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale());
        return webView.getScrollY() >= (exactContentHeight - webView.getHeight());
    }
}
