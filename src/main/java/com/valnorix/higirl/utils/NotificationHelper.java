/*
 * Posts notifications from push messages, checks whether the app may post notifications, and
 * reports the device's push token with its notification state to the server. showNotification
 * turns the push type into extras on an intent for the given activity class and wraps that intent
 * in a PendingIntent keyed by cus. It then posts the notification under the same cus id and
 * reports the push as received through PushUtil. registerPushToken uses isNotificationEnabled to
 * decide which enabled types it sends.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.web.WebIntents;
import com.tencent.android.tpush.XGPushConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationHelper {
    /**
     * info carries a type-specific value such as a friend id, group id, web model or detail value.
     * With a null mClass an empty intent is used, which has no push_id, so the received report
     * sends nothing.
     */
    public static void showNotification(String push_id, Context context, String title, String text, int type, String info,
                                        int cus, Class<?> mClass) {
        Intent mIntent = null;
        if (mClass != null) {
            mIntent = new Intent(context, mClass);
            // NEW_TASK allows starting an activity from a context that is not an activity.
            // SINGLE_TOP reuses the target if it is already on top.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("push_id", push_id);
            // Types 5, 6, 8, 9 and 11 also choose a tab through which_tab (0, 3, 1, 3, 3
            // respectively). Unlisted types and type 41 end with an empty from, and type 60 adds
            // no from at all.
            switch (type) {
                case 29:
                    mIntent.putExtra("from", "event_Live_Yes_No");
                    break;
                case 1:
                    mIntent.putExtra(ActivityPrivateBaseChat.friendIdKey, info);
                    mIntent.putExtra("enter_style", "enter_with_mls_user_id");
                    mIntent.putExtra("from_push_intent", "push_intent");
                    mIntent.putExtra("from", "chat");
                    break;
                case 2:
                    mIntent.putExtra("group_id", info);
                    mIntent.putExtra("from_push_intent", "push_intent");
                    mIntent.putExtra("from", "group_chat");
                    break;
                case 5:
                    mIntent.putExtra("from", "new_order");
                    mIntent.putExtra("which_tab", 0);
                    break;
                case 6:
                    mIntent.putExtra("from", "sold_out");
                    mIntent.putExtra("which_tab", 3);
                    break;
                case 8:
                    mIntent.putExtra("from", "goods_payed");
                    mIntent.putExtra("which_tab", 1);
                    break;
                case 9:
                    mIntent.putExtra("from", "goods_geted");
                    mIntent.putExtra("which_tab", 3);
                    break;
                case 11:
                    mIntent.putExtra("from", "goods_send_delay");
                    mIntent.putExtra("which_tab", 3);
                    break;
                case 15:
                    mIntent.putExtra("from", "shop_veryfied");
                    mIntent.putExtra("value", info);
                    break;
                case 16:
                    mIntent.putExtra("from", "shop_not_veryfied");
                    break;
                case 17:
                    mIntent.putExtra("from", "goods_not_veryfied");
                    break;
                case 18:
                    mIntent.putExtra("from", "user_identify_successful");
                    break;
                case 19:
                    mIntent.putExtra("from", "user_identify_filed");
                    mIntent.putExtra("value", info);
                    break;
                case 23:
                    mIntent.putExtra("from", "event_report");
                    mIntent.putExtra("value", info);
                    break;
                case 24:
                    mIntent.putExtra("from", "event_report_begin");
                    break;
                case 25:
                    mIntent.putExtra("from", "event_report_activity_begin");
                    break;
                case 26:
                    mIntent.putExtra("from", "event_chat_notice");
                    mIntent.putExtra("value", info);
                    break;
                case 27:
                    mIntent.putExtra("from", "event_deposit_succeed");
                    break;
                case 28:
                    mIntent.putExtra("from", "event_in_come_detail");
                    break;
                case 55:
                    mIntent.putExtra("from", "event_operating_status");
                    break;
                case 60:
                    break;
                case 41:
                    // The intent returned by WebIntents replaces mIntent for the rest of the
                    // method, including the pending intent and the push report.
                    mIntent = WebIntents.createIntentWithModel(context, info, mIntent);
                    mIntent.putExtra("from", "event_webview");
                    // falls through: the default branch then clears "from"
                default:
                    mIntent.putExtra("from", "");
                    break;
            }
        } else {
            mIntent = new Intent();
        }

        // cus is both the request code and the notification id. A later push with the same cus
        // therefore replaces this notification, and FLAG_UPDATE_CURRENT updates the extras of its
        // pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, cus, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify;
        Notification.Builder builder;
        builder = new Notification.Builder(context);
        builder.setAutoCancel(true).setContentTitle(title).setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND).setOngoing(true);
        // getNotification is the older name for build.
        notify = builder.getNotification();
        mManager.notify(
                cus,
                notify);
        // Reads push_id from mIntent as it stands after the switch.
        PushUtil.reportPushReceived(mIntent);
    }

    /**
     * Returns true before KitKat or when the context is null, without checking. Otherwise it reads
     * OP_POST_NOTIFICATION and calls the int-based checkOpNoThrow through reflection, and
     * notifications count as enabled only when the mode is MODE_ALLOWED. Any of the caught
     * reflection failures is logged and leaves the result true.
     */
    public static boolean isNotificationEnabled(Context cxt) {
        boolean result = true;
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || (cxt == null)) {
            return result;
        }
        AppOpsManager mAppOps = (AppOpsManager) cxt.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = cxt.getApplicationInfo();
        String pkg = cxt.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument passed to get is ignored.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            result = ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing until the push SDK has a token. enabled_types is empty when notifications are
     * off, "alert" when they are on, and "alert,sounds" when they are on and a default
     * notification ringtone is set. The token and this value go to the push status endpoint
     * together with device params, and the response is ignored.
     */
    public static void registerPushToken(Activity c) {
        String token = XGPushConfig.getToken(c);
        if (!TextUtils.isEmpty(token)) {
            String enabledType = "";
            // A null URI means no default notification sound is set.
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_NOTIFICATION);
            boolean isEnabled = isNotificationEnabled(c);
            if (isEnabled) {
                enabledType = "alert";
                if (ringtoneUri != null) {
                    enabledType = enabledType + ",sounds";
                }
            }

            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            pairList.add(new BasicNameValuePair("xinge_token", token));
            pairList.add(new BasicNameValuePair("enabled_types", enabledType));
            RequestHelper.get(c, DeviceParamsHelper.addDeviceParams(pairList),
                    ApiEndpoints.uploadPushStatusPath, new ApiCallback<String>() {

                        @Override
                        public void onComplete(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onException(ApiException e) {
                        }

                        public void handleResponse(String resp) {

                        }
                    });
        }
    }
}
