// Plain stand-in for host SDK Google Play places: a place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public interface Place {
    CharSequence getAddress();

    CharSequence getName();

    LatLng getLatLng();

    Locale getLocale();
}
