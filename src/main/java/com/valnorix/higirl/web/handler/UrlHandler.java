package com.valnorix.higirl.web.handler;

import android.app.Activity;

import com.valnorix.higirl.web.WebIntentModel;

/**
 * Handles a URL that UrlRouter matched in UrlRouteTable. Implementations need a public no-argument
 * constructor, since UrlRouter creates them by reflection.
 */
public interface UrlHandler {

    /**
     * @param activity the screen the URL was opened from
     * @param url      the whole URL
     * @param model    the model of the web page the URL came from, or null when it came from
     *                 elsewhere (a deep link)
     */
    void handle(Activity activity, String url, WebIntentModel model);
}
