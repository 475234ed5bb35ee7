// Plain stand-in for host SDK QQ (com.tencent.tauth): the QQ handle; QQ is not on this host.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Ignores context, which the QQ SDK uses.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }
}
