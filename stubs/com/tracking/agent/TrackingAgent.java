// Plain stand-in for host SDK com.tracking.agent (page analytics): nothing is sent from this host.
package com.tracking.agent;

import android.app.Activity;

public class TrackingAgent {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
