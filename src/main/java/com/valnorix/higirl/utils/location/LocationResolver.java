/*
 * Takes one usable Baidu fix, fills an HPoiInfo with its coordinates and place names, decides
 * whether the point is in China, then finds the nearest point of interest and reports both through
 * LocationCallback. Control runs from start to onReceiveLocation, then optionally to a server
 * country lookup, then to searchPoi and finally notifyResult. Each step is asynchronous, and the
 * fields carry state between them. setListener must be called before start.
 */
package com.valnorix.higirl.utils.location;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.LocationModel;
import com.valnorix.higirl.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocationResolver implements BDLocationListener {
    private Context context;

    private PoiSearcher poiSearcher;
    private BaiduLocationManager helper;
    private LocationCallback callback;

    private double latitude;
    private double longitude;
    private boolean inChina;
    private HPoiInfo locationInfo;
    private HPoiInfo nearestPoi;

    public LocationResolver(Context context) {
        this.context = context;
        poiSearcher = new PoiSearcher(context);
    }

    public void start() {
        if (callback == null) {
            throw new RuntimeException("locationListener can't be null");
        }
        if (helper == null) {
            helper = new BaiduLocationManager(context);
        }
        // Stopping and unregistering first keeps a repeated start from registering this listener
        // twice. It also forces a restart, because BaiduLocationManager.start skips a client that
        // is already running.
        helper.stopWithListener(this);
        helper.startWithListener(this);
    }

    public void stop() {
        helper.stopWithListener(this);
    }

    public LocationResolver setListener(LocationCallback listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A fix whose latitude or longitude equals Double.MIN_VALUE is ignored without
        // unregistering, so the client keeps polling every 3000 ms until a usable fix arrives.
        if (location == null || location.getLatitude() == Double.MIN_VALUE
                || location.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        // Unregistering on the first usable fix makes each start produce one result, even though
        // the client is set to repeat.
        helper.stopWithListener(this);
        GeoPoint point = CoordTransform.bdToGcj02(new GeoPoint(location.getLatitude(), location.getLongitude()));
        // The E6 getters' values are stored as they come. These same numbers feed both the POI
        // request and the server lookup.
        latitude = point.getLatitudeE6();
        longitude = point.getLongitudeE6();

        locationInfo = new HPoiInfo();
        locationInfo.latitude = latitude;
        locationInfo.longitude = longitude;

        // A non-empty SDK country code is used directly, with "0" meaning China. An empty one
        // sends the converted point to the server instead.
        if (!TextUtils.isEmpty(location.getCountryCode())) {
            if (location.getAddress() != null) {
                locationInfo.address = location.getAddress().address;
                locationInfo.name = location.getCity();
                // city holds the country and both name and oldAddress hold the city. nearestPoi
                // later copies city and oldAddress from here.
                locationInfo.city = location.getCountry();
                locationInfo.oldAddress = location.getCity();
            }
            if (TextUtils.equals("0", location.getCountryCode())) {
                inChina = true;
            } else {
                inChina = false;
            }
            searchPoi();
        } else {
            // no country code from the SDK: ask the server which country the point is in
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("lng", longitude + ""));
            param.add(new BasicNameValuePair("lat", latitude + ""));
            // A failed request, a null body, a non-zero code or missing data all still call
            // notifyResult. The callback then gets locationInfo with coordinates only, and inChina
            // keeps its previous value.
            RequestHelper.get(null, param, ApiEndpoints.countryCodeInfoPath, new ApiCallback<LocationModel>() {
                @Override
                public void onComplete(LocationModel result) {
                    onLocationModel(result);
                }

                @Override
                public void onException(ApiException exception) {
                    notifyResult();
                }

                public void onLocationModel(LocationModel response) {
                    if (response == null) {
                        notifyResult();
                        return;
                    }
                    if (response.code != 0 || response.data == null) {
                        notifyResult();
                        return;
                    }
                    locationInfo.name = response.data.city_name;
                    locationInfo.city = response.data.country_name_chinese;
                    locationInfo.oldAddress = response.data.city_name;
                    // This branch matches the country against "CN", unlike the SDK branch, which
                    // uses "0".
                    if (TextUtils.equals(response.data.country_name, "CN")) {
                        inChina = true;
                    } else {
                        inChina = false;
                    }
                    searchPoi();
                }
            });
        }
    }

    /**
     * Every branch ends in a notifyResult call whether or not a POI was found, so the caller hears
     * back even when the lookup fails.
     */
    private void searchPoi() {
        if (inChina) {
            poiSearcher.requestNearby(latitude, longitude, new ApiCallback<PoiResponse>() {
                @Override
                public void onComplete(PoiResponse result) {
                    onPoiResponse(result);
                }

                public void onPoiResponse(PoiResponse response) {
                    // A null response or list reports the fix with no new POI. An empty list
                    // still reports.
                    if (response == null) {
                        notifyResult();
                        return;
                    }
                    List<PoiResponse.PoiItem> list = response.items;
                    if (list == null) {
                        notifyResult();
                        return;
                    }
                    // Only the first item is used, with its string coordinates parsed by
                    // FormatUtils.parseCoordinate. For an empty list, nearestPoi keeps whatever it
                    // held before.
                    if (list.size() > 0) {
                        PoiResponse.PoiItem item = list.get(0);
                        nearestPoi = new HPoiInfo();
                        nearestPoi.address = item.address;
                        nearestPoi.name = item.name;
                        nearestPoi.city = locationInfo.city;
                        nearestPoi.oldAddress = locationInfo.oldAddress;
                        nearestPoi.latitude = FormatUtils.parseCoordinate(item.latitude);
                        nearestPoi.longitude = FormatUtils.parseCoordinate(item.longitude);
                    }
                    notifyResult();
                }

                @Override
                public void onException(ApiException exception) {
                    notifyResult();
                }
            });
        } else {
            // Outside China, context is cast to Activity, so the resolver must be built with an
            // Activity there. When services are missing, checkPlayServices has already shown its
            // dialog and the result is reported without a POI.
            if (GooglePlaceHelper.checkPlayServices((Activity) context, 0)) {
                final GoogleApiClient mGoogleApiClient = new GoogleApiClient
                        .Builder(context)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .build();
                // getCurrentPlace is queued right after connect(). The client is disconnected in
                // the callback once the likelihoods arrive.
                mGoogleApiClient.connect();
                PendingResult<PlaceLikelihoodBuffer> result =
                        Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient, null);
                result.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        onPlaceLikelihoods((PlaceLikelihoodBuffer) result);
                    }

                    public void onPlaceLikelihoods(PlaceLikelihoodBuffer likelyPlaces) {
                        mGoogleApiClient.disconnect();
                        // Takes the first likelihood and releases the buffer after copying its
                        // fields. Here the locale's display country fills city.
                        if (likelyPlaces != null && likelyPlaces.getCount() > 0) {
                            PlaceLikelihood placeLikelihood = likelyPlaces.get(0);
                            nearestPoi = new HPoiInfo();
                            nearestPoi.address = placeLikelihood.getPlace().getAddress().toString();
                            nearestPoi.name = placeLikelihood.getPlace().getName().toString();
                            nearestPoi.city = placeLikelihood.getPlace().getLocale().getDisplayCountry();
                            nearestPoi.latitude = placeLikelihood.getPlace().getLatLng().latitude;
                            nearestPoi.longitude = placeLikelihood.getPlace().getLatLng().longitude;
                            nearestPoi.oldAddress = locationInfo.oldAddress;
                            likelyPlaces.release();
                        }
                        notifyResult();
                    }
                });
            } else {
                notifyResult();
            }
        }
    }

    /**
     * Passes the current field values, so poi stays null until some lookup has filled nearestPoi.
     */
    private void notifyResult() {
        if (callback != null) {
            callback.onLocationResult(locationInfo, nearestPoi, inChina);
        }
    }

    public interface LocationCallback {

        void onLocationResult(HPoiInfo location, HPoiInfo poi, boolean isInChina);

    }
}
