// Plain stand-in for host SDK XG push (Tencent): no device is ever registered, so there is no token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** The device token; empty, as registration never succeeds without a push service. */
    public static String getToken(Context context) {
        return "";
    }
}
