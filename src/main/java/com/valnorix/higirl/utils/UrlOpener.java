/*
 * Opens web URLs in the app's web screen through WebIntents. Null or empty URLs, and URLs without
 * the "http" prefix, are ignored; "https" passes.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnorix.higirl.web.WebIntents;

public class UrlOpener {
	public static void openUrl(final String url, final Context context) {
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			// Because of the cast, context must be an Activity.
			Intent intent = WebIntents.createIntent((Activity) context, url);
			context.startActivity(intent);
		}
	}

	public static void openUrlWithTitle(final String url, final Context context, String title) {
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			Intent intent = WebIntents.createIntent((Activity) context, url, title);
			context.startActivity(intent);
		}
	}
}
