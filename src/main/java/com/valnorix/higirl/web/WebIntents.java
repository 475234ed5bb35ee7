/*
 * Builds the Intents that start WebActivity and reads them back. Every builder parcels a
 * WebIntentModel under "intent_model" inside a Bundle extra named "bundle". getModel unwraps that
 * same nesting, so the two key names must stay in step. Short overloads fill in an empty title and
 * mode 0.
 */
package com.valnorix.higirl.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用于生成启动 WebActivity 的 Intent
 */
public class WebIntents {

    /**
     * Defaults to an empty title and mode 0. The page's own title then fills the header once it
     * loads.
     */
    public static Intent createIntent(Activity activity, String url) {
        return createIntent(activity, url, "");
    }

    public static Intent createIntent(Activity activity, String url, String title) {
        return createIntent(activity, url, title, 0);
    }

    /**
     * Use this overload to choose mode 1 (JS bridge) or mode 2 (payment back-key rules) without a
     * title.
     */
    public static Intent createIntent(Activity activity, String url, int bridgeMode) {
        return WebIntents.createIntent(activity, url, "", bridgeMode);
    }

    public static Intent createIntent(Activity activity, String url, String title, int bridgeMode) {
        Intent intent = new Intent(activity, WebActivity.class);
        WebIntentModel model = new WebIntentModel();
        model.setUrl(url);
        model.setTitle(title);
        model.setMode(bridgeMode);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_model", model);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    // 根据 url 生成 webIntent，传入的 Intent 为空时新建
    public static Intent createIntentWithModel(Context context, String currentUrl, Intent data) {
        if (data == null) {
            data = new Intent(context, WebActivity.class);
        }
        WebIntentModel model = new WebIntentModel();
        model.setUrl(currentUrl);
        model.setMode(0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_model", model);
        data.putExtra("bundle", bundle);

        return data;
    }

    /**
     * Never returns null. A null Intent, a missing bundle or a missing model all yield a fresh
     * empty WebIntentModel.
     */
    public static WebIntentModel getModel(Intent intent) {
        if (intent == null) {
            return new WebIntentModel();
        }

        WebIntentModel model;
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            model = new WebIntentModel();
        } else {
            model = bundle.getParcelable("intent_model");
            if (model == null) {
                model = new WebIntentModel();
            }
        }
        return model;
    }

}
