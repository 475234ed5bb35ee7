// Plain stand-in for host SDK Google Play places: a place the device may be at.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
    Place getPlace();
}
