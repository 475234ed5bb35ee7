// Plain stand-in for host SDK Google Play services: thrown when Play services need an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Google's class also takes a status code and an Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
