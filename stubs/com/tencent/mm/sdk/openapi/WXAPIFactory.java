// Plain stand-in for host SDK WeChat (com.tencent.mm.sdk): WeChat is not installed on this host, so nothing is sent and no pay or sign-in is done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * Ignores its arguments; unlike the SDK, every call answers as if WeChat were absent.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // not sent: a pay or sign-in request is never done
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // no WeChat answer can arrive
                return false;
            }
        };
    }
}
