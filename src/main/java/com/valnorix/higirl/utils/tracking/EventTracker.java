/*
 * Sends usage events to the statistics endpoint and keeps the device id stored in preferences.
 * init reads the stored id and, when it is empty, requests one from the server first. The
 * app-start event is reported after that request, even if it fails. Both report methods send
 * through sendEvent, which adds the account id when it is set. A static stack of page names is
 * joined into a dotted path on request.
 */
package com.valnorix.higirl.utils.tracking;

import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 事件跟踪统计
 */
public class EventTracker {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static EventTracker instance;
    
    /**
     * Stack of page names whose bottom element becomes the first segment of getPagePath.
     */
    private static Stack<String> pageNames = new Stack<String>();
    
    /**
     * A single builder reused by every getPagePath call and cleared at the start of each call.
     */
    private static StringBuffer pathBuffer = new StringBuffer();

    /**
     * 设备id，保存本地
     */
    public String deviceId = "";

    private EventTracker(){
    }

    public static EventTracker getInstance(){
        if (instance == null) {
            instance = new EventTracker();
        }

        return instance;
    }

    
    /**
     * deviceId is replaced with the stored value, which decides whether a server request is needed
     * before the start event.
     */
    public void init() {
        deviceId = AppPrefs.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            fetchDeviceId();
        } else {
            reportStartApp();
        }
    }

    /**
     * Called only when the stored id is empty, so old_device_id carries that empty value together
     * with the device parameters.
     */
    private void fetchDeviceId() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasicNameValuePair pair = new BasicNameValuePair("old_device_id", this.deviceId);
        params.add(pair);

        params = DeviceParamsHelper.addDeviceParams(params);

        RequestHelper.get(HiGirl.getInstance().getCurrentActivity(), params, ApiEndpoints.getDeviceIdPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleDeviceIdResponse(result);
            }

            @Override
            public void onException(ApiException e) {
                reportStartApp();
            }
        });
    }

    private void handleDeviceIdResponse(String respjson) {
        DeviceIdResponse response = HiGirl.getInstance().getHelper().parse(respjson, DeviceIdResponse.class);
        // The id is kept and saved only for code 0 with a data object; any other reply leaves
        // deviceId unchanged, but the start event is still reported.
        if (response != null && response.code == 0 && response.data != null) {
            deviceId = response.data.deviceId;
            AppPrefs.saveDeviceId(response.data.deviceId);
        }

        reportStartApp();
    }

    /**
     * 上报应用启动
     */
    public void reportStartApp() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasicNameValuePair pair = new BasicNameValuePair("action", "startapp");
        params.add(pair);

        sendEvent(ApiEndpoints.statisticsPath, params);
    }

    /**
     * 上报 通知条点击
     */
    public void reportNoticeClick(String pos_name) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasicNameValuePair pair = new BasicNameValuePair("action", "click");
        params.add(pair);
        pair = new BasicNameValuePair("page_code", "index");
        params.add(pair);
        pair = new BasicNameValuePair("page_area", "notice");
        params.add(pair);
        pair = new BasicNameValuePair("pos_name", pos_name);
        params.add(pair);

        sendEvent(ApiEndpoints.statisticsPath, params);
    }

    /**
     * 发送事件
     */
    public void sendEvent(String path, List<NameValuePair> params) {
        Account account = HiGirl.getInstance().getAccount();
        // account_id is appended only when it is non-empty; params is modified in place, so the
        // caller's list gains this entry.
        if (!TextUtils.isEmpty(account.account_id)) {
            BasicNameValuePair pair = new BasicNameValuePair("account_id", account.account_id);
            params.add(pair);
        }

        // The response body is ignored and exceptions are dropped, so each event is sent once with
        // no retry.
        RequestHelper.getWithLogin(null, params, path, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException e) {
            }

            private void handleResponse(String respjson){


            }
        });
    }
    
    
    /**
     * 据当前栈获取得到页面全路径
     */
    public String getPagePath() {
        // The stack is copied so popping leaves pageNames intact. Pages pop from the top and
        // insert at the front, so the bottom page ends up first: home, list, detail pushed in that
        // order give home.list.detail.
        pathBuffer.delete(0, pathBuffer.length());
        Stack tempStack = new Stack();
        tempStack.addAll(pageNames);
        while(!tempStack.empty()) {
            String pagePath = (String) tempStack.pop();
            pagePath += ".";
            pathBuffer.insert(0, pagePath);
        }
        // Removes the dot left after the last segment; an empty stack returns an empty string.
        if(pathBuffer.length() > 0) {
            pathBuffer.deleteCharAt(pathBuffer.toString().length()-1);
        }
        return pathBuffer.toString();
    }

}
