/*
 * Lets the user change a package's flight number and departure date, then sends them to the same
 * supplement-express endpoint as the courier form. The date comes through the host activity:
 * tapping the time row registers this fragment as the activity's time listener, and onTimeSelected
 * writes the chosen text into that row, where submitFlight later reads it. A missing flight number
 * or time shows a toast, while a missing order, package or logistics id ends the submit silently.
 * On success the package gets the server's flight values and is returned as JSON in the activity's
 * result.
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
import com.valnorix.higirl.background.model.SupplementExpressModel;
import com.valnorix.higirl.ui.my_order.ExpressOrderInfo;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentUpdateFlight extends Fragment implements View.OnClickListener, ActivitySendGoods.TimeSelectedListener {

    private EditText flightNumberInput;

    private JumpVIew startTimeView;
    private ActivityUpdateExpress activity;
    private ExpressOrderInfo.LogisticsPackage orderInfo;
    private String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be ActivityUpdateExpress, both for this cast and for setTimeListener.
        activity = (ActivityUpdateExpress)getActivity();
        View view = inflater.inflate(R.layout.fragment_self_trans, container, false);
        flightNumberInput = (EditText)view.findViewById(R.id.flight_num);
        startTimeView = (JumpVIew)view.findViewById(R.id.start_time);
        View sureButton = view.findViewById(R.id.complete_btn);
        sureButton.setOnClickListener(this);
        startTimeView.setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_btn:
                showConfirmDialog();
                break;
            case R.id.start_time:
                // Only registers this fragment as the receiver of the next chosen time; the
                // fragment itself opens no picker.
                activity.setTimeListener(this);
                break;
        }
    }

    /**
     * Must be called before submit; the package object is kept and changed in place on success.
     */
    public void setOrderInfo(ExpressOrderInfo.LogisticsPackage pack, String orderId) {
        this.orderInfo = pack;
        this.orderId = orderId;
    }

    @Override
    public void onTimeSelected(String timeSelected) {
        // The text shown here is exactly what submitFlight reads back from rightText.
        startTimeView.setRightText(timeSelected);
    }

    private void showConfirmDialog() {
        AlertDialogs.showAlert("", "确定修改信息吗？", activity, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isOk) {
                if(isOk) {
                    submitFlight();
                }
            }
        });
    }

    /**
     * Checks run in order: order id, flight number, departure time, converted timestamp, package
     * id, logistics id. Only the two user-entered values get a toast when they are empty.
     */
    private void submitFlight() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(TextUtils.isEmpty(orderId)) {
            return;
        }
        params.add(new BasicNameValuePair("order_id", orderId));

        String  flightNo = flightNumberInput.getText().toString();
        if(TextUtils.isEmpty(flightNo)) {
            AppToast.showShortToast("请填写航班号");
            return;
        }
        params.add(new BasicNameValuePair("flight_no", flightNo));

        String  timeText = startTimeView.rightText.getText().toString();
        if(TextUtils.isEmpty(timeText)) {
            AppToast.showShortToast("请填写起飞时间");
            return;
        }

        // the picker yields a date only, so midnight is appended before converting
        String time = CommonUtils.toUnixTimestamp(timeText + " 00:00:00");
        // A time text that cannot be converted is treated the same as a missing time.
        if(TextUtils.isEmpty(time)) {
            AppToast.showShortToast("请填写起飞时间");
            return;
        }
        // The server receives the converted timestamp string, not the displayed date text.
        params.add(new BasicNameValuePair("flight_dep_date", time));
        if(TextUtils.isEmpty(orderInfo.packageId)) {
            return;
        }
        params.add(new BasicNameValuePair("package_id", orderInfo.packageId));

        if(TextUtils.isEmpty(orderInfo.logisticsId)) {
            return;
        }
        params.add(new BasicNameValuePair("logistics_id", orderInfo.logisticsId));

        activity.showDialog("正在提交物流信息");
        RequestHelper.get(activity, params, ApiEndpoints.SUPPLEMENT_EXPRESS, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                String response = result;
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                activity.dismissDialog();
            }

            private void handleResponse(String response) {
                activity.dismissDialog();
                // An empty response only closes the dialog.
                if(!TextUtils.isEmpty(response)) {
                    SupplementExpressModel model = HiGirl.getInstance().getHelper().fromJson(response, SupplementExpressModel.class);
                    if(model != null && model.code == 0 && model.data != null) {
                        AppToast.showShortToast("提交物流信息成功");
                        Intent intent = new Intent();
                        // Only the flight fields are overwritten from the server's data; the
                        // courier fields of the package keep their old values.
                        orderInfo.flightDepDate = model.data.flight_dep_date;
                        orderInfo.flightNo = model.data.flight_no;
                        intent.putExtra("logisticsModel", HiGirl.getInstance().getHelper().toJson(orderInfo));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        AppToast.showShortToast("通讯错误");
                    }
                }
            }
        });
    }
}
