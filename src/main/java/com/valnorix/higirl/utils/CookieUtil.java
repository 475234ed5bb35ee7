/*
 * Writes client identity cookies into the WebView cookie store for a URL, and can wipe the store.
 * syncCookies sets client id, version, channel, app name and device id, plus the access token when
 * an account is logged in, then syncs them to storage.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valnorix.util.Logger;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.model.Account;

public class CookieUtil {
    private static String cookieDomain = ".web.example";
    private static void setCookieEntry(CookieManager cookieManager, String url, String key, String value) {
        // Every cookie is scoped to cookieDomain with path /.
        String cookie = key + "=" + value + "; domain=" + cookieDomain + "; path=/";
        // Only the key is logged, never the value.
        Logger.logErrorTagged("CookieUtil", "cookie : " + key);
        cookieManager.setCookie(url, cookie);
    }
    public static void syncCookies(String url, Context context) {
        // createInstance must come before CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise.
        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        setCookieEntry(manager, url, "client_id", DeviceInfo.clientId);
        setCookieEntry(manager, url, "cver", DeviceInfo.clientVersion);
        setCookieEntry(manager, url, "qudaoid", DeviceInfo.channel);
        setCookieEntry(manager, url, "app", "higirl");
        setCookieEntry(manager, url, "device_id", AppPrefs.getDeviceId());
        Account currentAccount = HiGirl.getInstance().getAccount();
        if (currentAccount != null) {
            // With no account, no access_token is written, but one set earlier remains until
            // clearCookies.
            setCookieEntry(manager, url, "access_token", currentAccount.token);
        }
        CookieSyncManager.getInstance().sync();
    }
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie in the WebView store, not only the ones set here.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
