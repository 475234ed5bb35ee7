/*
 * Reports push events to the server: a receive report (type 1) when a notification is posted and a
 * click report (type 2) when one is opened. Both go to the same report endpoint with device
 * details added by addCommonParams. Each report is fire-and-forget: responses and errors are
 * ignored, and a missing or empty push id sends nothing.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushUtil {

    /**
     * NotificationHelper calls this after posting, and intent must not be null. Null is passed
     * where an activity goes, and the application instance supplies the device parameters.
     */
    public static void reportPushReceived(Intent intent){
         String push_id = intent.getStringExtra("push_id");
            Logger.logInfoTagged("devuser", "receive pushID------:"+push_id);
            if (!TextUtils.isEmpty(push_id)) {
                List<NameValuePair> pairList = new ArrayList<NameValuePair>();

                pairList.add(new BasicNameValuePair("push_id", push_id));
                pairList.add(new BasicNameValuePair("type", "1"));
                RequestHelper.get(null, addCommonParams(HiGirl.getInstance(),pairList),
                        ApiEndpoints.pushReportPath, new ApiCallback<String>() {

                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException e) {
                }

                public void handleResponse(String resp) {
                    
                }});
            }
    }

    /**
     * Takes push_id from the tapped intent and passes it on. reportPushClick does the empty check.
     */
    public static void onPushClicked(Intent intent) {
        String pushId = intent.getStringExtra("push_id");
        reportPushClick(pushId);
    }

    public static void reportPushClick(String push_id) {
        if(!TextUtils.isEmpty(push_id)){
            Logger.logDebug("click pushID------:"+push_id);
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            pairList.add(new BasicNameValuePair("push_id", push_id));
            pairList.add(new BasicNameValuePair("type", "2"));
            RequestHelper.get(null, addCommonParams(HiGirl.getInstance(),pairList),
                    ApiEndpoints.pushReportPath, new ApiCallback<String>() {

                        @Override
                        public void onComplete(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onException(ApiException e) {
                        }

                        public void handleResponse(String resp) {

                        }});
        }
    }


    /**
     * Appends to the given list, or to a new list when params is null, and returns it, so callers
     * get back the list they passed in.
     */
    public static List<NameValuePair> addCommonParams(Context context, List<NameValuePair> params){
        if (params == null) {
            params= new ArrayList<NameValuePair>();
        }

        // Example: a 1080 by 1920 display gives ratio "1080*1920". A null DisplayMetrics gives an
        // empty ratio.
        String screenMetrics =
                HiGirl.getInstance().getResources().getDisplayMetrics()!=null?
                        (HiGirl.getInstance().getResources().getDisplayMetrics().widthPixels+"*"+HiGirl.getInstance().getResources().getDisplayMetrics().heightPixels) : "";
        String m= Build.MANUFACTURER;
        // The manufacturer is lower-cased, while the model is sent as is.
        String manufacturer = m.toLowerCase();
        String model = Build.MODEL;
        params.add(new BasicNameValuePair("device_merchant", manufacturer));
        params.add(new BasicNameValuePair("device_model", model));
        params.add(new BasicNameValuePair("ratio", screenMetrics));
        params.add(new BasicNameValuePair("app_version", DeviceInfo.clientVersion));
        return params;
    }


}
