/*
 * Receives callbacks from the XG push SDK. A successful registration uploads the device token to
 * the server, but only while the user holds a login token. Pass-through text messages carry a JSON
 * custom payload whose mtype picks the activity a local notification opens. Each notification
 * takes its id from a static counter, so a new one does not replace the last. Shown-notification
 * callbacks copy their fields into a PushMessage with a local timestamp; the other callbacks do
 * nothing.
 */
package com.valnorix.higirl.ui.my_message.push;

import android.content.Context;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.ui.income.ActivityInComeDetailNew;
import com.valnorix.higirl.ui.income.deposits.ActivityMyDeposits;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_message.chat_notice.ActivityChatNoticeNew;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.report_system.ActivityReportEventDetail;
import com.valnorix.higirl.ui.report_system.ActivityReportEventList;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIdentify;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIndentifySuccess;
import com.valnorix.higirl.utils.NotificationHelper;
import com.valnorix.higirl.web.WebActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {
    private static Map<String, Integer> typeCounts = new HashMap<String, Integer>();
    /**
     * Static, so it is shared by every receiver instance in the process. It starts at 100000 and
     * goes up by one after each text message is shown. It resets when the process restarts.
     */
    public static int notifyId = 100000;


    @Override
    public void onRegisterResult(Context context, int errorCode, final XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        // Only errorCode 0 counts as success; any other code drops the token with nothing logged.
        if (errorCode == 0) {
            uploadToken(message.getToken());
        }
    }

    /**
     * Needs both a non-empty push token and a logged-in account token. If either is empty it
     * returns with no retry, and in this class uploadToken is only called again on the next
     * registration result.
     */
    private void uploadToken(final String xingeToken) {
        if (TextUtils.isEmpty(xingeToken)) {
            return;
        }

        if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            return;
        }

        // Device parameters go in first, then xinge_token, all in one GET sent with login through
        // the current activity.
        List<NameValuePair> params = DeviceParamsHelper.addDeviceParams(new ArrayList<NameValuePair>());

        params.add(new BasicNameValuePair("xinge_token", xingeToken));
        // Neither callback inspects or records anything, so a failed upload is not reported.
        RequestHelper.getWithLogin(HiGirl.getInstance().getCurrentActivity(), params, ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String s) {
                onTokenUploaded(s);
            }

            public void onTokenUploaded(String s) {
            }

            @Override
            public void onException(ApiException s) {

            }
        });
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        Long nid = message.getMsgId();
        String title = message.getTitle();
        String content = message.getContent();

        PushMessage message2 = new PushMessage();
        message2.setMsgId(nid);
        message2.setTitle(title);
        message2.setContent(content);
        message2.setActionType(message.getNotificationActionType());
        message2.setActivity(message.getActivity());
        // Uses the device's local time at the moment the notification is shown, with a 24-hour
        // clock and seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String time = simpleDateFormat.format(calendar.getTime());
        message2.setTime(time);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        try {
            String title = message.getTitle();
            String content = message.getContent();
            // The custom content must be a JSON object. If it is not, the JSONException below is
            // caught, no notification is shown and notifyId does not advance.
            JSONObject push = new JSONObject(message.getCustomContent());//自定义键值对

            // optInt gives 0 for a missing or non-numeric mtype, so such a message falls to the
            // final else and opens MainActivity. The branches below map types to screens. Types 5,
            // 8, 9 and 11 open OrderListActivity. Types 16, 17, 18, 29, 55 and every unlisted
            // value open MainActivity. Types 24 and 25 share ActivityReportEventList, and only 41
            // opens WebActivity. Every branch passes the same push_id, value and current notifyId.
            int mtype = push.optInt("mtype");
            String push_id = push.optString("push_id");
            String value = push.optString("value");
            // the message type decides which screen the notification opens
            if (mtype == 5)
            {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, OrderListActivity.class);
            } else if (mtype == 6) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityGoodsList.class);
            } else if (mtype == 8)
            {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, OrderListActivity.class);
            } else if (mtype == 9)
            {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, OrderListActivity.class);
            } else if (mtype == 11)
            {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, OrderListActivity.class);
            } else if (mtype == 15)
            {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityBuyerIndentifySuccess.class);
            } else if (mtype == 16) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            } else if (mtype == 17) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            } else if (mtype == 18) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            } else if (mtype == 19) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityBuyerIdentify.class);
            } else if (mtype == 23) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityReportEventDetail.class);
            } else if (mtype == 24) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityReportEventList.class);
            } else if (mtype == 25) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityReportEventList.class);
            } else if (mtype == 26) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityChatNoticeNew.class);
            } else if (mtype == 27) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityMyDeposits.class);
            } else if (mtype == 28) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, ActivityInComeDetailNew.class);
            } else if (mtype == 29) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            } else if (mtype == 55) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            } else if (mtype == 41) {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, WebActivity.class);
            } else {
                NotificationHelper.showNotification(push_id, context, title, content, mtype, value, notifyId, MainActivity.class);
            }
            // Runs after whichever branch showed the notification, so the next message gets a
            // fresh id.
            notifyId++;
        } catch (JSONException e) {

            // A parse failure is only printed, and the message is dropped.
            e.printStackTrace();
        }
    }
}
