/*
 * Shows one web page described by a WebIntentModel and acts as the controller around it. onCreate
 * reads the model from the launching Intent, lets WebPageViews configure the WebView, attaches the
 * chrome, page and download clients, and loads the URL. The model's mode picks extra behaviour:
 * mode 1 exposes a "higo" JS object, and mode 2 changes back-key handling. Payment results leave
 * through setResult plus finish, either from a callback URL or from the JS bridge. File-chooser
 * and upload results come back through onActivityResult.
 */
package com.valnorix.higirl.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.CookieUtil;
import com.valnorix.higirl.utils.JsBridgeInjector;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.util.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * 提供基于 WebView 的浏览器界面。
 * 支持自定义 js 接口。
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Never null after onCreate, because WebIntents.getModel falls back to an empty model.
     */
    private WebIntentModel mIntentModel;
    private WebPageViews mViews;
    private File mPhotoFile;
    /**
     * Pending file-chooser callback from the page. It must get exactly one onReceiveValue call, so
     * it is nulled after use and answered with null on destroy.
     */
    public ValueCallback<Uri> mUploadCallback;

    /**
     * Once set in mode 2, every later back press, including the header back button, is swallowed
     * for the rest of this activity.
     */
    boolean mPayHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android throws when the window feature is requested
        // after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);

        // 初始化成员变量
        mIntentModel = WebIntents.getModel(getIntent());
        mViews = new WebPageViews(this);
        mViews.setupWebView(mIntentModel);
        mViews.setTitle(mIntentModel.getTitle());
        // Cookies are synced before loadUrl below, so the first request already carries them.
        CookieUtil.syncCookies(mIntentModel.getUrl(), this);

        // 绑定 controller
        mViews.webView.setWebChromeClient(new ChromeClient());
        mViews.webView.setDownloadListener(new DownloadHandler());
        mViews.webView.setWebViewClient(new PageClient());

        // 模式 1 时注册 js 接口
        if (mIntentModel.getMode() == 1) {
            // Only mode 1 pages can call JavascriptBridge.guarantyMoney. In other modes,
            // window.higo is undefined.
            mViews.webView.addJavascriptInterface(new JavascriptBridge(), "higo");
        }

        // 加载页面
        if (!TextUtils.isEmpty(mIntentModel.getUrl())) {
            mViews.webView.loadUrl(mIntentModel.getUrl());
        }

        bindBackButton();

        // A "from" extra marks a launch from a push notification, which is reported once here.
        if (getIntent() != null && getIntent().hasExtra("from")) {
            PushUtil.onPushClicked(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        if (mIntentModel.getMode() == 2) {
            // Settle-down state 2 is moved to 6 and the guide for state 6 is shown instead of
            // leaving the page.
            if (AppPrefs.getSettleDown() == 2) {
                mPayHandled = true;
                AppPrefs.setSettleDown(6);
                ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), this, new HashMap<String, String>());
                return;
            }
            if (mPayHandled) {
                return;
            }
        }
        // Walks the WebView history first, and closes the activity only when there is no earlier
        // page.
        if (mViews.webView.canGoBack()) {
            mViews.webView.goBack();
        } else {
            finish();
        }
    }

    private void bindBackButton() {
        mViews.backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mViews.webView.removeAllViews();
        mViews.webView.destroy();
        if (mUploadCallback != null) {
            mUploadCallback.onReceiveValue(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10009 answers the page's file chooser. A picked content Uri is preferred, then
        // mPhotoFile if a file exists there, and otherwise null, which cancels the selection for
        // the page.
        if (requestCode == 10009) {
            if (mUploadCallback != null) {
                Uri uri;
                if (data != null && data.getData() != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                } else if (mPhotoFile != null && mPhotoFile.exists()) {
                    uri = Uri.fromFile(mPhotoFile);
                } else {
                    uri = null;
                }
                mUploadCallback.onReceiveValue(uri);
                mUploadCallback = null;
            }
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String res = data.getStringExtra("response");
                    mViews.webView.loadUrl("javascript:if(window.HIGO){if (window.HIGO.onUploadComplete){window.HIGO.onUploadComplete(" + res + ");}}");
                    mViews.webView.loadUrl("javascript:window.HigoJSBridge._invokeCallback('upload', " + res + ");");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Controller: 管理 WebChromeClient
     */
    final class ChromeClient extends WebChromeClient {

        /**
         * Page titles replace the header text, but WebPageViews.setTitle ignores empty titles, so
         * the previous text stays.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mViews.setTitle(title);
        }

        /**
         * Shows the message in a native dialog with one button that only closes it. result is
         * confirmed immediately, so the script continues without waiting for the user to tap.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(WebActivity.this)
                    .setMessage(message)
                    .setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create()
                    .show();

            // Returning true after confirming tells the WebView that the alert was handled and
            // suppresses its default dialog.
            result.confirm();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, message, result);
        }

    } // WebChromeClient

    /**
     * Controller: 管理 WebViewClient
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the progress dialog opened in onPageStarted.
            dismissDialog();
            // Runs on every finished page, so the bridge script is present again after each
            // navigation.
            JsBridgeInjector.inject(view);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logErrorTagged("WebActivity", "shouldOverrideUrlLoading : " + url);
            boolean result;

            // A plain prefix test, so any url beginning with "http" takes this branch.
            if (url.startsWith("http") || url.startsWith("https")) {
                // For example, ".../guaranty_pay/callback?status=success" finishes with type "1",
                // and any callback URL without "success" gives "0". The callback page itself is
                // never loaded.
                if (url.contains("guaranty_pay/callback")) {
                    String type = (url.contains("success")) ? "1" : "0";
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // Non-web schemes go to UrlRouter first. If it declines, the system gets an
                // ACTION_VIEW, and a missing app is only logged. True is returned either way, so
                // the WebView never tries to load the scheme itself.
                if (UrlRouter.openUrl(WebActivity.this, url, mIntentModel)) {
                    result = true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.logDebugTagged("WebActivity", "no app for " + url);
                    }
                    result = true;
                }
            }

            return result;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logDebugTagged("WebActivity", String.format("onReceivedError: %s", failingUrl));
        }
    } // PageClient

    final class JavascriptBridge {

        /**
         * Lets mode 1 pages report a payment result, with the same extra key as the callback URL
         * in shouldOverrideUrlLoading, and close the activity.
         */
        @JavascriptInterface
        public void guarantyMoney(String type) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            setResult(RESULT_OK, intent);
            finish();
        }

    } // JavascriptBridge

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String s1, String s2, String s3, long l) {
            new AlertDialog.Builder(WebActivity.this)
                    .setMessage("\u5373\u5c06\u901a\u8fc7\u7cfb\u7edf\u9ed8\u8ba4\u6d4f\u89c8\u5668\u6253\u5f00\u4e0b\u8f7d\u94fe\u63a5\uff1a\n" + url)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // Checks that something can resolve the intent before starting it, so
                            // a missing viewer shows a toast instead of throwing
                            // ActivityNotFoundException.
                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                startActivity(intent);
                            } else {
                                AppToast.makeToast(WebActivity.this, "\u672c\u673a\u672a\u5b89\u88c5\u76f8\u5173\u5e94\u7528\uff01", 0).show();
                            }
                        }
                    })
                    .create()
                    .show();
        }

    }
}
