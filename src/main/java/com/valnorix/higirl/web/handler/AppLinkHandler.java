/*
 * Picks one of three actions for an in-app link, tested in order: an "upload" host starts the
 * upload screen for a result, else an http(s) page in the "url" parameter opens as a web page
 * through WebIntents, else the main screen is brought forward. The activity passed in starts the
 * new screen, so results come back to it.
 */
package com.valnorix.higirl.web.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.photo.UploadActivity;
import com.valnorix.higirl.web.WebIntentModel;
import com.valnorix.higirl.web.WebIntents;

/**
 * Links into the app ("higirl:..." and "higo:..."). A page's upload request (HigoJSBridge's
 * "higo://upload?max=..&source=..&caller=..&jsonParam=..") opens UploadActivity for the page's
 * result 10001. A link that carries a web page as its "url" parameter opens that page (titled by
 * its "title" parameter); another link opens the main screen, which routes the links from
 * outside the app (its intent filter) here.
 */
public class AppLinkHandler implements UrlHandler {

    @Override
    public void handle(Activity activity, String url, WebIntentModel model) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "higirl:home" have no query and Uri.getQueryParameter throws on
        // them, so they skip straight to the main-screen case.
        if (uri.isHierarchical() && "upload".equals(uri.getHost())) {
            String max = uri.getQueryParameter("max");
            Intent upload = new Intent(activity, UploadActivity.class);
            // "max=3" gives 3; a missing, empty or non-digit value such as "max=-1" or "max=all"
            // gives 1.
            upload.putExtra("max", !TextUtils.isEmpty(max) && TextUtils.isDigitsOnly(max) ? Integer.parseInt(max) : 1);
            upload.putExtra("source", uri.getQueryParameter("source"));
            upload.putExtra("caller", uri.getQueryParameter("caller"));
            upload.putExtra("jsonParam", uri.getQueryParameter("jsonParam"));
            // The picked files come back to this activity's onActivityResult under request code
            // 10001.
            activity.startActivityForResult(upload, 10001);
            return;
        }
        String page = uri.isHierarchical() ? uri.getQueryParameter("url") : null;
        // startsWith("http") also accepts https pages.
        if (!TextUtils.isEmpty(page) && page.startsWith("http")) {
            String title = uri.getQueryParameter("title");
            activity.startActivity(WebIntents.createIntent(activity, page, title == null ? "" : title));
            return;
        }
        // When the link is handled on MainActivity itself, nothing happens.
        if (!(activity instanceof MainActivity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            // With these flags a MainActivity already in the task is brought forward with the
            // screens above it closed, and it gets the intent in onNewIntent instead of being
            // created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }
}
