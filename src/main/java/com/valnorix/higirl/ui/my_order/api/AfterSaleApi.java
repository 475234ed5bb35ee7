/*
 * Adds three aliases over RefundApi; each forwards its arguments unchanged, so both names send the
 * same request and deliver to the same callback. The constructor only hands the activity to
 * RefundApi.
 */
package com.valnorix.higirl.ui.my_order.api;

import android.app.Activity;

import com.valnorix.api.ApiCallback;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;

/**
 * The after-sale screens' name for RefundApi. The address, refuse-type and reject calls are
 * RefundApi's own; the three below are RefundApi calls under the names these screens use.
 */
public class AfterSaleApi extends RefundApi {

    public AfterSaleApi(Activity activity) {
        super(activity);
    }

    /**
     * Same request as getRefundDetail.
     */
    public void requestDetail(String requestId, ApiCallback<RefundDetailResponse> callback) {
        getRefundDetail(requestId, callback);
    }

    /**
     * Same request as approveRefund.
     */
    public void agreeRefund(String requestId, ApiCallback<RequestModel> callback) {
        approveRefund(requestId, callback);
    }

    /**
     * Same request as approveReturn, an approval without receiver details.
     */
    public void agreeReturnRefund(String requestId, ApiCallback<RequestModel> callback) {
        approveReturn(requestId, callback);
    }
}
