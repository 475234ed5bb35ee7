/*
 * Sets up a JavaScript bridge in a WebView by running bundled scripts and then telling the page
 * which native APIs exist. inject runs three steps in order: it loads two asset scripts, assigns
 * the API name list to window.HigoJSBridge.apiList, and dispatches the HigoJSBridgeReady event.
 * The assignment relies on the bridge object made by the scripts. The event goes last so that page
 * listeners find the list already set.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.webkit.WebView;

import com.valnorix.higirl.ui.main.web.bridge.ApiRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsBridgeInjector {
    public static void inject(WebView webView) {
        injectBridgeScripts(webView);
        setApiList(webView, buildApiListJs());
        dispatchBridgeReady(webView);
    }

    private static void injectBridgeScripts(WebView webView) {
        // The helper script is loaded before the bridge script, and that order is kept.
        loadScript(webView, "CreateCustomEvent.js");
        loadScript(webView, "HigoJsBridge.js");
    }

    private static void loadScript(WebView webView, String assetName) {
        webView.loadUrl(readAssetText(webView.getContext(), assetName));
    }

    /**
     * Lines are joined with no line separators, and the result goes to loadUrl unchanged. On any
     * read error null is returned.
     */
    private static String readAssetText(Context context, String assetName) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(assetName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            do {
                line = reader.readLine();
                if (null != line) {
                    sb.append(line);
                }
            } while (null != line);
            reader.close();
            inputStream.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void dispatchBridgeReady(WebView webView) {
        webView.loadUrl("javascript:window.document.dispatchEvent(new CustomEvent('HigoJSBridgeReady'));");
    }

    private static void setApiList(WebView webView, String apiList) {
        webView.loadUrl("javascript:window.HigoJSBridge.apiList = [" + apiList + "];");
    }

    /**
     * Example: API names a and b yield 'a','b' once the trailing comma is cut. An empty registry
     * yields an empty string and so an empty array. Names follow the map's key order.
     */
    private static String buildApiListJs() {
        StringBuilder builder = new StringBuilder();
        for (String apiName : ApiRegistry.apis.keySet()) {
            builder.append("'").append(apiName).append("',");
        }
        if (builder.length() > 1) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }
}
