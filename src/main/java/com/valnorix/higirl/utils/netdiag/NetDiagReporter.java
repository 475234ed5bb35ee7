/*
 * Uploads one network diagnosis report string as the report parameter of a GET to the diagnostics
 * endpoint. The current account's token is added when an account exists. The caller's callback
 * receives the server result or the exception.
 */
package com.valnorix.higirl.utils.netdiag;

import android.content.Context;

import com.valnorix.api.ApiCallback;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.RequestModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetDiagReporter {

    public static void report(Context context, String reportString, ApiCallback<RequestModel> apiCallback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String report = "report";
        RequestHelper.addParam(params, report, reportString);

        // 添加access_token
        Account account = HiGirl.getInstance().getAccount();
        // Without an account the request is still sent, only without access_token.
        if (account != null) {
                RequestHelper.addParam(params, "access_token", account.token);
        }

        RequestHelper.get(null, params, "server/upload_network_diagnostics_report", apiCallback);
    }
}
