/*
 * Maps URL patterns to handler class names, which UrlRouter loads by reflection: prefixHandlers is
 * matched against the start of a URL, substringHandlers against any part of it.
 */
package com.valnorix.higirl.web;

import com.valnorix.higirl.web.handler.AppLinkHandler;
import com.valnorix.higirl.web.handler.GuarantyCallbackHandler;

import java.util.HashMap;

public class UrlRouteTable {

    public static HashMap<String, String> prefixHandlers;
    public static HashMap<String, String> substringHandlers;

    static {
        prefixHandlers = new HashMap<String, String>();
        // Both app schemes go to the same handler, so "higirl:..." and "higo:..." links are
        // handled the same way.
        prefixHandlers.put("higirl:", AppLinkHandler.class.getName());
        prefixHandlers.put("higo:", AppLinkHandler.class.getName());

        substringHandlers = new HashMap<String, String>();
        // Because UrlRouter checks this table before it looks at the scheme, an http or https URL
        // containing this fragment reaches the handler rather than a new web page.
        substringHandlers.put("/guaranty_pay/callback?", GuarantyCallbackHandler.class.getName()); // 支付回调处理
    }

}
