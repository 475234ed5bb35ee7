package com.valnorix.higirl.web.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.web.WebIntentModel;
import com.valnorix.higirl.web.WebIntents;

/**
 * Links into the app ("higirl:..." and "higo:..."). A link that carries a web page as its "url"
 * parameter opens that page (titled by its "title" parameter); another link opens the screen of
 * the app that handles it, or the main screen when none does.
 */
public class AppLinkHandler implements UrlHandler {

    @Override
    public void handle(Activity activity, String url, WebIntentModel model) {
        Uri uri = Uri.parse(url);
        String page = uri.isHierarchical() ? uri.getQueryParameter("url") : null;
        if (!TextUtils.isEmpty(page) && page.startsWith("http")) {
            String title = uri.getQueryParameter("title");
            activity.startActivity(WebIntents.createIntent(activity, page, title == null ? "" : title));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }
}
