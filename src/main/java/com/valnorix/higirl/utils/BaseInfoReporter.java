/*
 * Fetches basic info from the server at most once every three minutes and stores the raw response
 * string in AppPrefs under "key_base_info". The throttle state is static, so it applies across all
 * callers in the process.
 */
package com.valnorix.higirl.utils;

import android.os.SystemClock;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;

public class BaseInfoReporter {
    /**
     * -1 means nothing has been sent yet, so the first call always sends.
     */
    private static long lastReportTime = -1;
    /**
     * 180000 ms is three minutes, measured with elapsedRealtime, which counts from boot and
     * ignores wall-clock changes.
     */
    private static long reportIntervalMs = 180000;
    public static void reportBaseInfo() {
        if (lastReportTime == -1) {
            lastReportTime = SystemClock.elapsedRealtime();
        } else {
            if (SystemClock.elapsedRealtime() - lastReportTime < reportIntervalMs) {
                return;
            }
            // The timestamp moves before the request finishes, so a failed request still blocks a
            // retry for the full interval.
            lastReportTime = SystemClock.elapsedRealtime();
        }
        RequestHelper.sendWithLogin(null, ApiEndpoints.basicInfoPath, null, false, new ApiCallback<String>() {
            @Override
            public void onComplete(String responseObject) {
                saveBaseInfo(responseObject);
            }

            @Override
            public void onException(ApiException exception) {

            }

            public void saveBaseInfo(String basicInfo) {
                AppPrefs.saveString("key_base_info", basicInfo);
            }
        }, false);
    }
}
