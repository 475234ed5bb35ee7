/*
 * Builds the name-to-call map once, in the static initializer. LinkedHashMap keeps insertion
 * order, so the names reach pages in the order the entries are put. The unmodifiable wrapper makes
 * any put on apis throw UnsupportedOperationException.
 */
package com.valnorix.higirl.ui.main.web.bridge;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The native functions that web pages may call, by name (JsBridgeInjector hands the names to the
 * page as window.HigoJSBridge.apiList), each with the script call that reaches it.
 */
public class ApiRegistry {

    public static final Map<String, String> apis;

    static {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // WebActivity.JavascriptBridge, added as "higo" on pages opened in mode 1.
        map.put("guarantyMoney", "window.higo.guarantyMoney(type)");
        // A higo://upload link (AppLinkHandler): UploadActivity, its result back through onUploadComplete.
        map.put("upload", "window.HigoJSBridge.invoke('upload', {max, source, caller, jsonParam}, callback)");
        apis = Collections.unmodifiableMap(map);
    }
}
