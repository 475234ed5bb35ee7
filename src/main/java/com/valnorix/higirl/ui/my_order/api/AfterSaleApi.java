package com.valnorix.higirl.ui.my_order.api;

import android.app.Activity;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;

/**
 * The after-sale screens' name for RefundApi: the address, refuse-type and reject calls are
 * RefundApi's own. The detail and agree calls take a raw ApiCallback, so each is handed on through
 * a callback typed with the reply class, which RequestHelper needs to parse the body.
 */
public class AfterSaleApi extends RefundApi {

    public AfterSaleApi(Activity activity) {
        super(activity);
    }

    /**
     * Same request as getRefundDetail. The callback receives a RefundDetailResponse.
     */
    public void requestDetail(String requestId, ApiCallback callback) {
        getRefundDetail(requestId, new ForwardCallback<RefundDetailResponse>(callback) {
        });
    }

    /**
     * Same request as approveRefund. The callback receives a RequestModel.
     */
    public void agreeRefund(String requestId, ApiCallback callback) {
        approveRefund(requestId, new ForwardCallback<RequestModel>(callback) {
        });
    }

    /**
     * Same request as approveReturn, an approval without receiver details. The callback receives
     * a RequestModel.
     */
    public void agreeReturnRefund(String requestId, ApiCallback callback) {
        approveReturn(requestId, new ForwardCallback<RequestModel>(callback) {
        });
    }

    /**
     * Passes the start, result, error and login events on to the caller's callback. Subclassed
     * anonymously so that its type argument can be read back at run time.
     */
    private static abstract class ForwardCallback<T> extends ApiCallback<T> {
        private final ApiCallback target;

        ForwardCallback(ApiCallback target) {
            this.target = target;
        }

        @Override
        public void onStart(long totalLength) {
            if (target != null) target.onStart(totalLength);
        }

        @Override
        public void onComplete(T result) {
            if (target != null) target.onComplete(result);
        }

        @Override
        public void onException(ApiException e) {
            if (target != null) target.onException(e);
        }

        @Override
        public boolean onNeedLogin() {
            return target != null && target.onNeedLogin();
        }
    }
}
