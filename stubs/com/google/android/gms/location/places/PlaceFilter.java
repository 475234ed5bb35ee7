// Plain stand-in for host SDK Google Play places: a filter of place results.
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
