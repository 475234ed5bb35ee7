/*
 * Builds the refund-management requests for one Activity: fetching a refund's detail and its
 * refusal reasons, approving or rejecting a refund or a return, and loading the default return
 * address. The public audit methods only fix arguments and pass them to submitRefundAudit or
 * submitReturnAudit. Those collect name-value pairs through RequestHelper.addParam and send them
 * with RequestHelper.get. The outcome reaches the caller only through the supplied callback.
 */
package com.valnorix.higirl.ui.my_order.api;

import android.app.Activity;

import com.valnorix.api.ApiCallback;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.ui.my_order.model.AddressDefaultResponse;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;
import com.valnorix.higirl.ui.my_order.model.RefuseTypeResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefundApi {
    /**
     * Activity handed to every RequestHelper call; set once in the constructor.
     */
    private Activity activity;

    public RefundApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends request_id as the only pair, through plain get rather than getWithLogin, as the audit
     * calls below also do.
     */
    public void getRefundDetail(String requestId, ApiCallback<RefundDetailResponse> callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("request_id", requestId));
        RequestHelper.get(activity, pairs, "refund_biz/refundDetail", callback);
    }

    public void getRefuseTypes(String requestId, ApiCallback<RefuseTypeResponse> callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("request_id", requestId));
        RequestHelper.get(activity, pairs, "refund_biz/refuseType", callback);
    }

    /**
     * A rejection carries the reason and remark; for example rejectRefund("42", "r", "m", cb)
     * yields request_id=42, refuse_reason=r, result_remark=m, is_approve=0 on
     * refund_biz/refundAudit.
     */
    public void rejectRefund(String requestId, String refuseReason, String resultRemark, ApiCallback<RequestModel> callback) {
        submitRefundAudit(false, requestId, refuseReason, resultRemark, callback);
    }

    /**
     * Approval passes null for the reason and remark, so RequestHelper.addParam decides what
     * happens to those two entries.
     */
    public void approveRefund(String requestId, ApiCallback<RequestModel> callback) {
        submitRefundAudit(true, requestId, null, null, callback);
    }

    public void rejectReturn(String requestId, String refuseReason, String resultRemark, ApiCallback<RequestModel> callback) {
        submitReturnAudit(false, requestId, refuseReason, resultRemark, null, null, null, null, null, callback);
    }

    /**
     * Same as approveReturnWithAddress with every address field null.
     */
    public void approveReturn(String requestId, ApiCallback<RequestModel> callback) {
        approveReturnWithAddress(requestId, null, null, null, null, null, callback);
    }

    public void approveReturnWithAddress(String requestId, String receiverName, String receiverMobile, String receiverAddress, String zipcode, String returnNote, ApiCallback<RequestModel> callback) {
        submitReturnAudit(true, requestId, null, null, receiverName, receiverMobile, receiverAddress, zipcode, returnNote, callback);
    }

    /**
     * Pairs are added in a fixed order: request id, the two refusal fields, the is_approve flag,
     * then the five receiver fields. Rejection passes null receiver fields and approval passes
     * null refusal fields.
     */
    private void submitReturnAudit(boolean approve, String requestId, String refuseReason, String resultRemark, String receiverName, String receiverMobile, String receiverAddress, String zipcode, String returnNote, ApiCallback<RequestModel> callback) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        RequestHelper.addParam(pairs, "request_id", requestId);
        RequestHelper.addParam(pairs, "refuse_reason", refuseReason);
        RequestHelper.addParam(pairs, "result_remark", resultRemark);
        // The boolean is sent as the text "1" for approve and "0" for reject.
        if (approve) {
            RequestHelper.addParam(pairs, "is_approve", "1");
        } else {
            RequestHelper.addParam(pairs, "is_approve", "0");
        }
        RequestHelper.addParam(pairs, "receiver_name", receiverName);
        RequestHelper.addParam(pairs, "receiver_mobile", receiverMobile);
        RequestHelper.addParam(pairs, "receiver_address", receiverAddress);
        RequestHelper.addParam(pairs, "zipcode", zipcode);
        RequestHelper.addParam(pairs, "return_note", returnNote);
        RequestHelper.get(activity, pairs, "refund_biz/returnAudit", callback);
    }

    /**
     * Same shape as submitReturnAudit without the receiver fields, sent to refund_biz/refundAudit
     * instead of returnAudit.
     */
    private void submitRefundAudit(boolean approve, String requestId, String refuseReason, String resultRemark, ApiCallback<RequestModel> callback) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        RequestHelper.addParam(pairs, "request_id", requestId);
        RequestHelper.addParam(pairs, "refuse_reason", refuseReason);
        RequestHelper.addParam(pairs, "result_remark", resultRemark);
        if (approve) {
            RequestHelper.addParam(pairs, "is_approve", "1");
        } else {
            RequestHelper.addParam(pairs, "is_approve", "0");
        }
        RequestHelper.get(activity, pairs, "refund_biz/refundAudit", callback);
    }

    /**
     * Unlike the refund calls, this one goes through getWithLogin and sends no parameter list.
     */
    public void getDefaultAddress(ApiCallback<AddressDefaultResponse> callback) {
        RequestHelper.getWithLogin(activity, null, "refund_biz/addressDefault", callback);
    }
}
