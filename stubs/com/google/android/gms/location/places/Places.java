// Plain stand-in for host SDK Google Play places: without Play services the current place is never known.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    /** Answers with an empty list of likely places. */
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi() {
        @Override
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
            // The client and filter are ignored; the real API asks Play services for the device's
            // likely places through the client.
            return new PendingResult<>(new PlaceLikelihoodBuffer());
        }
    };

    private Places() {
    }
}
