// Plain stand-in for host SDK Google Maps: a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; the real class clamps the latitude to -90..90 and wraps the longitude
        // into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
