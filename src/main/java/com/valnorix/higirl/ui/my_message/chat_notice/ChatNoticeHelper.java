/*
 * Sends a logged-in GET request to the read-notice endpoint with a notice id and the current
 * account's shop id. The callback it registers changes no state on either a reply or an
 * ApiException, so callers learn nothing back from it.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 我的消息静态类
 */
public class ChatNoticeHelper {
    /**
     *标记已读接口
     */
    public static void markAsRead(final Activity context, String nId) {
        // A null or empty id returns before any parameters are built, so no request goes out.
        if (TextUtils.isEmpty(nId)) {
            return;
        }

        Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("n_id", nId));
        // shop_id is read from the account the HiGirl singleton holds at the moment of the call.
        params.add(new BasicNameValuePair("shop_id", account.shop_id));

        ApiCallback callback = new ApiCallback<String>() {
            @Override
            public void onComplete(String reportJson) {
                handleResponse(reportJson);
            }

            @Override
            public void onException(ApiException reportException) {

            }

            public void handleResponse(String responseJson) {
            }
        };

        // This uses GET, while the notice-list requests in the fragments use POST.
        RequestHelper.getWithLogin(context, params, ApiEndpoints.readNoticePath, callback);
    }
}
