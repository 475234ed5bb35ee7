// Plain stand-in for host SDK com.partner.sdk (partner SDK): nothing to start on this host.
package com.partner.sdk;

import android.content.Context;

public class PartnerSdk {
    public static boolean testMode;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
