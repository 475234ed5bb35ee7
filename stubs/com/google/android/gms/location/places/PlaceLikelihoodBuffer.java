// Plain stand-in for host SDK Google Play places: the places the device may be at (none on this host).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.List;

public class PlaceLikelihoodBuffer implements Result {
    /**
     * Never filled, so getCount() is always 0 and get() always throws IndexOutOfBoundsException;
     * the real buffer holds the places Play services found.
     */
    private final List<PlaceLikelihood> items = new ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public PlaceLikelihood get(int index) {
        return items.get(index);
    }

    public void release() {
        items.clear();
    }
}
