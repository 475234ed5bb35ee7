// Plain stand-in for host SDK Google Play services: Play services are missing on this host.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always missing here, while Google's class checks the device.
        return ConnectionResult.SERVICE_MISSING;
    }
}
