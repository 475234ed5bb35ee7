/*
 * Funnels screens opened from outside the app's own flow into PushUtil's push-click handling.
 */
package com.valnorix.higirl.utils;

import android.content.Intent;

/**
 * Handling of intents that open a screen from outside the app's own flow (a tapped push
 * notification carries the "from" extra).
 */
public class IntentUtil {

    /** Reports the push click that launched the screen, as the other screens opened from a push do. */
    public static void handleLaunchIntent(Intent intent) {
        // A null intent is ignored, so screens can pass getIntent() without checking it.
        if (intent != null) {
            PushUtil.onPushClicked(intent);
        }
    }
}
