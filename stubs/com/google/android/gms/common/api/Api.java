// Plain stand-in for host SDK Google Play services: an API that a client may add.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    /**
     * Google's Api also needs a client builder and key.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
