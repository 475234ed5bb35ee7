// Plain stand-in for host SDK Baidu map: nothing to initialise on this host.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
