/*
 * Turns the deposit payment return URL into the result of the finishing screen.
 */
package com.valnorix.higirl.web.handler;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.web.WebIntentModel;

/**
 * The return URL of the deposit payment page (".../guaranty_pay/callback?..."): ends the screen
 * with the result "type", "1" when the URL reports success and "0" otherwise, as WebActivity does
 * for the same URL over http.
 */
public class GuarantyCallbackHandler implements UrlHandler {

    @Override
    public void handle(Activity activity, String url, WebIntentModel model) {
        // "success" anywhere in the URL counts, e.g. "...callback?status=success" gives "1"; any
        // other URL gives "0".
        String type = url.contains("success") ? "1" : "0";
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // RESULT_OK in both cases, so callers tell the outcomes apart only by "type".
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
