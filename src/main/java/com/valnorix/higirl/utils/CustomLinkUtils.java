/*
 * Turns web addresses in a TextView into links that open in the app's own web screen. Linkify
 * first marks the URLs, then each URLSpan it created is swapped for a CustomURLSpan covering the
 * same range.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.web.WebIntents;

public class CustomLinkUtils {

    public static void addClickableLinks(Context context, TextView view) {

        Linkify.addLinks(view, Linkify.WEB_URLS);

        // The cast relies on the view's text being spannable after Linkify has run.
        Spannable s = (Spannable) view.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        if (spans != null && spans.length > 0) {

            for (URLSpan span : spans) {
                // The span's range is read before removeSpan, because a removed span no longer
                // reports its start and end.
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                CustomURLSpan custom = new CustomURLSpan(context, span.getURL());
                s.removeSpan(span);
                // The replacement covers exactly the same characters and is set with no flags.
                s.setSpan(custom, start, end, 0);
            }

            // The text is set again so the view shows the replaced spans.
            view.setText(s);
        }

    }

    private static class CustomURLSpan extends URLSpan {

        String url = null;
        Context context;

        public CustomURLSpan(Context c, String url) {
            super(url);
            this.url = url;
            this.context = c;
        }

        public void onClick(View widget) {

            // The context is cast to Activity, so addClickableLinks must be given an Activity or
            // clicks will throw.
            context.startActivity(WebIntents.createIntent((Activity) context, url, 2));

        }
    }

}
