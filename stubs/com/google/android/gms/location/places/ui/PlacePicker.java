// Plain stand-in for host SDK Google Play places: the place picker cannot open without Play services.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    /** The place picked in the picker's result intent; none can be picked on this host. */
    public static Place getPlace(Context context, Intent intent) {
        // The intent is ignored; the real method reads the picked place out of it.
        return null;
    }

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        /** Always throws: Play services are missing, so there is no picker to start. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }
}
