/*
 * Sends a GET to the "place/around" endpoint with the given latitude and longitude as string
 * parameters. The parsed PoiResponse goes to the caller's ApiCallback, and nothing is returned
 * here.
 */
package com.valnorix.higirl.utils.location;

import android.content.Context;

import com.valnorix.api.ApiCallback;
import com.valnorix.higirl.background.api.RequestHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PoiSearcher {
    private Context context;

    public PoiSearcher(Context context) {
        this.context = context;
    }

    public void requestNearby(double latitude, double longitude, ApiCallback<PoiResponse> listener) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        // String.valueOf writes the full double text, so the coordinates go out exactly as
        // LocationResolver stored them.
        RequestHelper.addParam(list, "latitude", String.valueOf(latitude));
        RequestHelper.addParam(list, "longitude", String.valueOf(longitude));
        RequestHelper.get(null, list, "place/around", listener);
    }

}
