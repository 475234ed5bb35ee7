/*
 * Records that the seller will deliver the goods in person on a flight: a flight number and a
 * departure date are sent with express_type 103 to the send-order endpoint. Choosing the date goes
 * through the host. Tapping the start-time row registers this fragment through setTimeListener,
 * and the chosen text comes back through onTimeSelected into startTimeView. After confirmation,
 * submitShipping turns that text into a Unix timestamp, and on a code 0 reply it finishes the host
 * with RESULT_OK.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 待发货详情 -- 自送
 */

public class FragmentSelfTrans extends Fragment implements View.OnClickListener, ActivitySendGoods.TimeSelectedListener {
    /**
     * Host activity, set by a cast in onCreateView; it receives the time listener and supplies the
     * order id and the progress dialog.
     */
    private ActivitySendGoods sendGoodsActivity;

    private EditText flightNumberView;
    /**
     * Its right-hand text is the departure date that onTimeSelected delivers and submitShipping
     * reads back.
     */
    private JumpVIew startTimeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendGoodsActivity = (ActivitySendGoods) getActivity();

        final View view = inflater.inflate(R.layout.fragment_self_trans, container, false);
        flightNumberView = (EditText) view.findViewById(R.id.flight_num);
        startTimeView = (JumpVIew) view.findViewById(R.id.start_time);

        view.findViewById(R.id.complete_btn).setOnClickListener(this);
        startTimeView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
                // Registers this fragment with the host as the receiver of the selected time; the
                // value arrives later through onTimeSelected.
                sendGoodsActivity.setTimeListener(this);
                break;
            case R.id.complete_btn:
                confirmSend();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeSelected(String time) {
        // The text is shown as it arrives; it is checked only when the user submits.
        startTimeView.setRightText(time);
    }

    /**
     * Nothing is checked or sent until the user confirms.
     */
    private void confirmSend() {
        AlertDialogs.showAlert("", "确定要发货吗？", sendGoodsActivity, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isPositive) {
                if (isPositive) {
                    //确定
                    submitShipping();
                }
            }
        });
    }

    //submit info
    private void submitShipping() {
        List<NameValuePair> nvps = new ArrayList<>();
        //订单号
        nvps.add(new BasicNameValuePair("order_id", sendGoodsActivity.getOrderId()));
        //103 自送
        nvps.add(new BasicNameValuePair("express_type", "103"));

        //航班号
        String flightNo = flightNumberView.getText().toString();
        // Checks run in order, and the first missing value stops with a toast before any request
        // is sent.
        if (TextUtils.isEmpty(flightNo)) {
            AppToast.showShortToast("请填写航班号");
            return;
        } else {
            nvps.add(new BasicNameValuePair("flight_no", flightNo));
        }

        //出发时间
        String startTime = startTimeView.rightText.getText().toString();
        // An empty date means nothing has been selected yet.
        if (TextUtils.isEmpty(startTime)) {
            AppToast.showShortToast("请填写起飞时间");
            return;
        } else {
            // The picked value is treated as a date, and midnight " 00:00:00" is appended so that
            // the full string can be converted.
            startTime += " 00:00:00";
            String flightDepDate = CommonUtils.toUnixTimestamp(startTime);
            // An empty conversion result is reported with the same prompt as a missing time.
            if (TextUtils.isEmpty(flightDepDate)) {
                AppToast.showShortToast("请填写起飞时间");
                return;
            } else {
                nvps.add(new BasicNameValuePair("flight_dep_date", flightDepDate));
            }
        }

        sendGoodsActivity.showDialog("通信中");

        // Both callbacks close the progress dialog; on an exception it is only closed.
        RequestHelper.get(sendGoodsActivity, nvps, ApiEndpoints.sendOrderPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException apiException) {
                sendGoodsActivity.dismissDialog();
            }

            public void handleResponse(String result) {
                sendGoodsActivity.dismissDialog();

                if (!TextUtils.isEmpty(result)) {
                    CommonModel response = HiGirl.getInstance().getHelper().fromJson(result, CommonModel.class);
                    if (response != null) {
                        // Unlike the two courier modes, success here saves no last-express
                        // preference.
                        if (response.code == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            sendGoodsActivity.setResult(Activity.RESULT_OK, intent);
                            sendGoodsActivity.finish();
                        } else if (!TextUtils.isEmpty(response.message)) {
                            AppToast.showShortToast(response.message);
                        }
                    }
                }
            }
        });
    }

}
