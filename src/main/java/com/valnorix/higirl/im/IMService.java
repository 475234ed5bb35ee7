/*
 * Lets callers drive the IM connection through this service. Static helpers start it with an
 * action, either directly or through an AlarmManager alarm. onStartCommand then relays that action
 * as an explicit broadcast to IMReceiver, which carries it out. The action strings declared here
 * are the shared vocabulary both classes compare against. The start and alarm helpers catch and
 * drop any Throwable, so their failures are silent.
 */
package com.valnorix.higirl.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * IM连接控制的服务
 *
 */
public class IMService extends Service {
    /**
     * Also used as the fallback when a start intent carries no action.
     */
    public static final String ACTION_CONNECT = "com.valnorix.higirl.im.CONNECT";

    /**
     * 强制发起一次连接
     */
    public static final String ACTION_CONNECT_FORCE = "com.valnorix.higirl.im.CONNECT_FORCE";

    /**
     * 关闭服务
     */
    public static final String ACTION_SHUTDOWN = "com.valnorix.higirl.im.SHUTDOWN";

    /**
     * 关闭连接
     */
    public static final String ACTION_DISCONNECT = "com.valnorix.higirl.im.DISCONNECT";

    /**
     * 超时检查
     */
    public static final String ACTION_CHECK_TIMEOUT = "com.valnorix.higirl.im.CHECK_TIMEOUT";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system recreates this sticky service, does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                action = ACTION_CONNECT;
            }
            // This service does no IM work itself; IMReceiver performs the action.
            sendServiceAction(action);

            // shutdown后立即停止当前服务
            if (ACTION_SHUTDOWN.equals(action)) {
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. Such restarts
        // arrive with a null intent, which the check above ignores.
        return START_STICKY;
    }

    /**
     * 发送Service动作
     *
     * @param action Service的action
     */
    private void sendServiceAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            // An explicit component intent, so the broadcast goes only to IMReceiver.
            Intent curIntent = new Intent(this, IMReceiver.class);
            curIntent.setAction(action);
            sendBroadcast(curIntent);
        }
    }

    public static void startConnect(Context context) {
        startAction(context, ACTION_CONNECT);
    }

    public static void startConnectForce(Context context) {
        startAction(context, ACTION_CONNECT_FORCE);
    }

    public static void sendShutdown(Context context) {
        startAction(context, ACTION_SHUTDOWN);
    }

    /**
     * 直接启动服务
     *
     * @param context 上下文
     * @param action  动作
     */
    public static void startAction(Context context, String action) {
        // Any Throwable from startService is caught and dropped, so a failed start is invisible to
        // the caller.
        try {
            if (context != null && !TextUtils.isEmpty(action)) {
                context.startService(buildIntent(context, action));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 启动超时处理检查
     *
     * @param context     上下文
     * @param delayMillis 延时多长时间
     */
    public static void scheduleCheckTimeout(Context context, long delayMillis) {
        scheduleAction(context, ACTION_CHECK_TIMEOUT, delayMillis);
    }

    /**
     * 设置定时服务
     *
     * @param context     上下文
     * @param action      动作
     * @param delayMillis 延时多少毫秒
     */
    public static void scheduleAction(Context context, String action, long delayMillis) {
        // The delay is added to the wall clock. For example, 30000 becomes now plus 30 seconds.
        scheduleAlarm(context, System.currentTimeMillis() + delayMillis, action);
    }

    /**
     * 启动一个预约服务
     *
     * @param context           上下文
     * @param triggerAtMillisUc 触发时间
     * @param action            动作
     */
    public static void scheduleAlarm(Context context, long triggerAtMillisUc, String action) {
        try {
            if (context != null && !TextUtils.isEmpty(action)) {
                // Request code 0 plus an intent that differs only by action gives one
                // PendingIntent per action, and FLAG_CANCEL_CURRENT replaces any earlier one.
                // AlarmManager.set replaces an existing alarm for a matching PendingIntent, so
                // rescheduling an action moves its single alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, buildIntent(context, action),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at wall-clock time and wakes the device; when it fires, the
                // alarm starts this service with the action.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillisUc, pendingIntent);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 取消预约
     *
     * @param context 上下文
     * @param action  动作
     */
    public static void cancelAlarm(Context context, String action) {
        try {
            if (context != null && !TextUtils.isEmpty(action)) {
                // Built from the same buildIntent and request code as scheduleAlarm.
                // AlarmManager.cancel matches alarms by intent, so this targets the alarm set for
                // the same action.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, buildIntent(context, action),
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable e) {
        }
    }

    private static Intent buildIntent(Context context, String action) {
        // Targets IMService explicitly, with the action as the only field that differs between
        // calls.
        Intent connectIntent = new Intent(context, IMService.class);
        connectIntent.setAction(action);
        return connectIntent;
    }
}
