/*
 * Receives results from the WeChat SDK. On creation and on each new intent, it hands the intent to
 * the app's IWXAPI handler with itself as the event handler. onResp turns login and share outcomes
 * into toasts and then finishes the activity.
 */
package com.valnorix.higirl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiGirl.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery; a reused instance would
        // otherwise still return the first intent.
        setIntent(intent);
        HiGirl.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Login results: success is only logged, cancel shows a toast, and other codes are silent.
        // Every other response is treated as a share, with toasts only for success, cancel and
        // denial.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Logger.logDebug("成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    AppToast.showShortToast("您取消了授权");
                    break;
            }
            finish();
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    AppToast.showShortToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    AppToast.showShortToast("分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    AppToast.showShortToast("分享拒绝");
                    break;
            }
            finish();
        }


    }
}
