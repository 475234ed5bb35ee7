/*
 * Singleton wrapper around a Baidu LocationClient with fixed options, letting one listener at a
 * time receive location updates between startLocation and stopLocation.
 */
package com.valnorix.higirl.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valnorix.util.Logger;

@Deprecated
public class LocationHelper {
    private LocationClient locationClient = null;
    private BDLocationListener currentListener = null;
    /**
     * Built from the first Context passed in; contexts passed on later calls are ignored.
     */
    private static LocationHelper instance = null;
    private LocationHelper(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // Coordinates use bd09ll, updates repeat every 2000 ms, and address details are included.
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        locationClient.setLocOption(option);
    }
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }
    public void startLocation(BDLocationListener listener) {
        if (locationClient != null) {
            // The previous listener is removed before the new one is added, so only the latest
            // listener gets results.
            if (currentListener != null) {
                locationClient.unRegisterLocationListener(currentListener);
            }
            currentListener = listener;
            locationClient.registerLocationListener(listener);
            locationClient.start();
            // requestLocation follows start to ask for a fix right away.
            locationClient.requestLocation();
        } else {
            Logger.logInfo("不能启动定位");
        }
    }
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            // Clearing currentListener after unregistering means the next startLocation begins
            // with no old listener attached.
            if (currentListener != null) {
                locationClient.unRegisterLocationListener(currentListener);
                currentListener = null;
            }
        }
    }
}
