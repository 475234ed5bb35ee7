/*
 * Appends the manufacturer, model, screen size and app version to a list of HTTP name-value pairs.
 */
package com.valnorix.higirl.im.listener;

import android.os.Build;
import android.util.DisplayMetrics;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceParamsHelper {

    /**
     * Creates a new list when given null; otherwise it adds to and returns the given list. ratio
     * is width*height in pixels, for example "1080*1920", or empty when there are no metrics. The
     * manufacturer is lower-cased.
     */
    public static List<NameValuePair> addDeviceParams(List<NameValuePair> params) {
        if (params == null)
            params = new ArrayList<NameValuePair>();
        DisplayMetrics dm = HiGirl.getInstance().getResources().getDisplayMetrics();
        String ratio = dm == null ? "" : dm.widthPixels + "*" + dm.heightPixels;
        String deviceMerchant = android.os.Build.MANUFACTURER.toLowerCase();
        String deviceModel = Build.MODEL;
        params.add(new BasicNameValuePair("device_merchant", deviceMerchant));
        params.add(new BasicNameValuePair("device_model", deviceModel));
        params.add(new BasicNameValuePair("ratio", ratio));
        params.add(new BasicNameValuePair("app_version", DeviceInfo.clientVersion));
        return params;
    }
}
