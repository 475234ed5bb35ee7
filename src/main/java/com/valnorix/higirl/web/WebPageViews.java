/*
 * Finds the web page's views once by id and applies WebView settings from a WebIntentModel.
 * WebActivity builds it after setContentView, calls setupWebView before loading any URL, and then
 * uses the public fields directly to attach clients and the back listener. setTitle updates the
 * header from both the model and the page.
 */
package com.valnorix.higirl.web;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.ui.main.BaseActivity;

/**
 * 用于持有，活页面中的 view 对象。
 * <p/>
 * 封装部分 对页面元素的操作
 */
public class WebPageViews {

    Activity activity;
    public WebView webView;
    public TextView titleView;
    public View backButton;

    /**
     * Views are looked up by id, so the activity's layout must already be set and contain webView,
     * tv_head_title and tv_head_left.
     */
    public WebPageViews(final BaseActivity activity) {
        this.activity = activity;
        webView = (WebView) activity.getViewById(R.id.webView);
        titleView = (TextView) activity.getViewById(R.id.tv_head_title);
        backButton = activity.getViewById(R.id.tv_head_left);
    }

    public void setupWebView(final WebIntentModel model) {
        // JavaScript is on in every mode, because the injected bridge and page callbacks depend on
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom controls are enabled, but zoom support is turned off, so pages cannot be
        // zoomed.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(true);

        int sdk = Build.VERSION.SDK_INT;
        boolean greaterThanOrEqualsToHONEYCOMB = sdk >= Build.VERSION_CODES.HONEYCOMB;
        // Software rendering is used only when this preference is set and the device is at
        // HONEYCOMB or later, the first level with setLayerType. Any exception from it is logged,
        // and the hardware default is kept.
        if (AppPrefs.isSpuNewestShown() && greaterThanOrEqualsToHONEYCOMB) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        applyModeSettings(model);
    }


    private void applyModeSettings(final WebIntentModel model) {
        switch (model.getMode()) {
            case 1:
            case 2:
                webView.getSettings().setSavePassword(false);
                webView.getSettings().setSaveFormData(false);
                webView.getSettings().setSupportZoom(false);
                // 打开非用户触发的弹窗、跳转行为
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // 追加 userAgent
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + HiGirl.getInstance().getUserAgent());
                break;
            default:
                break;
        }
    }

    public void setTitle(final String title) {
        // Ignores null and empty titles, so a blank page title does not wipe the header.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
