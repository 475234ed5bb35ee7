/*
 * Sends a URL to whatever should handle it. Handler classes come from UrlRouteTable and are
 * created through their public no-argument constructor for each call. Web URLs open a new
 * WebActivity. The boolean result tells callers such as WebActivity's page client whether the URL
 * was consumed or whether they must deal with it themselves.
 */
package com.valnorix.higirl.web;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valnorix.higirl.web.handler.UrlHandler;

import java.lang.reflect.Constructor;
import java.util.Map.Entry;

/**
 * 按 url 的子串或前缀查找处理类并交给它处理。
 */
public class UrlRouter {

    /**
     * Returns false for a null or empty url, and for a non-web url that matches no prefix. A
     * handler that cannot be loaded or throws is only logged, and the url still counts as handled.
     */
    public static boolean openUrl(Activity activity, String url, WebIntentModel webIntentModel) {
        if (!TextUtils.isEmpty(url)) {
            // Substring rules win over everything else. HashMap iteration order is unspecified, so
            // if two keys match the same url, which handler runs is not fixed.
            for (Entry<String, String> entry : UrlRouteTable.substringHandlers.entrySet()) {
                String substring = entry.getKey();
                String handlerClass = entry.getValue();
                if (url.contains(substring)) {
                    try {
                        Class<?> cls = Class.forName(handlerClass);
                        Constructor<?> cons = cls.getConstructor();
                        // The cast requires each registered class to implement UrlHandler, and a
                        // failed cast lands in the catch below.
                        UrlHandler urlHandler = (UrlHandler) cons.newInstance();
                        urlHandler.handle(activity, url, webIntentModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Opens in mode 0, so the new page gets no "higo" JS interface, and its header
                // text starts as the literal "title" until the page reports its own.
                Intent intent = WebIntents.createIntent(activity, url, "title", 0);
                activity.startActivity(intent);
                return true;
            } else {
                for (Entry<String, String> entry : UrlRouteTable.prefixHandlers.entrySet()) {
                    String substring = entry.getKey();
                    String handlerClass = entry.getValue();
                    if (url.startsWith(substring)) {
                        try {
                            Class<?> cls = Class.forName(handlerClass);
                            Constructor<?> cons = cls.getConstructor();
                            UrlHandler urlHandler = (UrlHandler) cons.newInstance();
                            urlHandler.handle(activity, url, webIntentModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

}
