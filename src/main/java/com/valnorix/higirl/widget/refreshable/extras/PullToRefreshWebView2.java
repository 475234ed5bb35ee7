/*
 * A pull-to-refresh WebView that asks the loaded page's scripts whether a pull may start. When the
 * refreshable view is built, a JsBridge object is registered with the WebView under the name
 * "ptr". Each readiness check posts a javascript: URL that calls a page function and then answers
 * from an AtomicBoolean flag. Because loadUrl runs that script later, a check returns the flag as
 * it stood before its own script ran, and both flags start false.
 */
package com.valnorix.higirl.widget.refreshable.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.valnorix.higirl.widget.refreshable.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PullToRefreshWebView2 extends PullToRefreshWebView {

	// ===========================================================
	// Fields
	// ===========================================================

	private final AtomicBoolean readyForPullDown = new AtomicBoolean(false);
	private final AtomicBoolean readyForPullUp = new AtomicBoolean(false);
	private JsBridge bridge;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		// Building the refreshable view through createWebView means the bridge registration below
		// is always part of it.
		return createWebView(context, attrs);
	}

	@Override
	protected WebView createWebView(Context context, AttributeSet attrs) {
		WebView webView = super.createWebView(context, attrs);

		this.bridge = new JsBridge();
		// The bridge is registered before the WebView is returned, so any page it loads can reach
		// the bridge as "ptr".
		webView.addJavascriptInterface(bridge, "ptr");
		return webView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullDown();");
		return this.readyForPullDown.get();
	}

	@Override
	protected boolean isReadyForPullUp() {
		((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullUp();");
		return this.readyForPullUp.get();
	}

	// Registered with the page scripts under the name "ptr".
	final class JsBridge {
	}

}
