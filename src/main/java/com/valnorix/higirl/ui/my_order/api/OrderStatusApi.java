/*
 * Requests the per-status order counts through RequestHelper.postWithLogin with no parameter list,
 * and hands the parsed OrderStatusNumberResponse to the callback.
 */
package com.valnorix.higirl.ui.my_order.api;

import android.app.Activity;

import com.valnorix.api.ApiCallback;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.my_order.model.OrderStatusNumberResponse;

public class OrderStatusApi {
    public static void fetchStatusCounts(Activity activity, ApiCallback<OrderStatusNumberResponse> callback) {
        RequestHelper.postWithLogin(activity, null, "order/orderStatusNumber", callback);
    }
}
