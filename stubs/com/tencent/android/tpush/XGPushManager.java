// Plain stand-in for host SDK XG push (Tencent): there is no push service on this host, so registration fails.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    /** Error code reported when no push service is present. */
    public static final int ERROR_NO_PUSH_SERVICE = -1;

    /** Answers at once through the callback's onFail: no push service, so no token. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, ERROR_NO_PUSH_SERVICE, "XG push service is not available on this host");
        }
    }
}
