/*
 * Turns broadcast actions into calls on the shared ImManager. The IMService action strings map to
 * connect, disconnect, shutdown and timeout checks. A connectivity change triggers a forced
 * connect, but only when a token exists and a network is active.
 */
package com.valnorix.higirl.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnorix.higirl.background.HiGirl;

/**
 * IM连接控制的广播
 *
 */
public class IMReceiver extends BroadcastReceiver {
    /**
     * Fetched once per receiver instance, when the field initializer runs.
     */
    ImManager connectionManager = ImManager.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // CONNECT_FORCE and connectivity changes pass true to connect, while plain CONNECT
            // passes false. Unknown actions and a null intent do nothing.
            if (IMService.ACTION_CONNECT_FORCE.equals(action)) {
                connectionManager.connect(true);
            } else if (IMService.ACTION_DISCONNECT.equals(action)) {
                connectionManager.disconnect();
            } else if (IMService.ACTION_SHUTDOWN.equals(action)) {
                connectionManager.shutdown();
            } else if (IMService.ACTION_CHECK_TIMEOUT.equals(action)) {
                connectionManager.checkTimeout();
            } else if (IMService.ACTION_CONNECT.equals(action)) {
                connectionManager.connect(false);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 网络状态变更且有可用网络时强制重连
                if (!HiGirl.getInstance().isTokenEmpty()
                        && isNetworkAvailable(context)) {
                    connectionManager.connect(true);
                }
            }
        }
    }

    /**
     * Returns true whenever getActiveNetworkInfo returns any object, without checking its
     * connected state. A null context gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        }
        return false;
    }
}
