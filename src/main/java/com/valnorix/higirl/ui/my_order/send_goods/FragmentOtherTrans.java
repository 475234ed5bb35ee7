/*
 * Lets the seller ship an order with a courier they choose themselves, sent with express_type 101
 * to the send-order endpoint. The user picks a courier through ActivityExpressCompany and types or
 * scans a tracking number. onActivityResult stores the courier id as the tag of companyView and
 * writes a scanned code into the tracking field. After confirmation, submitShipping reads that tag
 * and field back; on a code 0 reply it records a fixed courier label as the last express and
 * finishes the host with RESULT_OK.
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
import android.widget.ImageView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.zxing.CaptureActivity;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 待发货详情 -- 其他物流
 */

public class FragmentOtherTrans extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set by a cast in onCreateView; it supplies the order id and the progress
     * dialog, and it is finished on success.
     */
    private ActivitySendGoods sendGoodsActivity;

    private ImageView qrCodeView;
    private EditText expressNumberView;
    /**
     * The tag holds the picked courier id; a null tag blocks submission.
     */
    private JumpVIew companyView;

    /**
     * These request codes route the two picker replies in onActivityResult, and they are final
     * constants so they can be case labels.
     */
    private final int companyRequestCode = 1004;
    private final int qrRequestCode = 1005;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because of this cast, ActivitySendGoods is the only host that works.
        sendGoodsActivity = (ActivitySendGoods) getActivity();

        final View view = inflater.inflate(R.layout.fragment_other_trans, container, false);
        qrCodeView = (ImageView) view.findViewById(R.id.qr_code);
        expressNumberView = (EditText) view.findViewById(R.id.express_number);
        companyView = (JumpVIew) view.findViewById(R.id.company);

        qrCodeView.setOnClickListener(this);
        companyView.setOnClickListener(this);

        view.findViewById(R.id.complete_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company: {
                Intent intent = new Intent(getActivity(), ActivityExpressCompany.class);
                startActivityForResult(intent, companyRequestCode);
                break;
            }
            case R.id.qr_code: {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, qrRequestCode);
                break;
            }
            case R.id.complete_btn: {
                confirmSend();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();
        // Cancelled results and results without data leave both fields unchanged.
        if (resultCode == activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case companyRequestCode: {
                    String expressId = data.getStringExtra("expressId");
                    String expressName = data.getStringExtra("expressName");

                    // Both the id and the name are required; the name is only displayed, and the
                    // id goes into the tag that is sent.
                    if (!TextUtils.isEmpty(expressId) && !TextUtils.isEmpty(expressName)) {
                        companyView.setRightText(expressName);
                        companyView.setTag(expressId);
                    }
                    break;
                }
                case qrRequestCode: {
                    String qrCode = data.getStringExtra("code");
                    if (!TextUtils.isEmpty(qrCode)) {
                        // A scanned code replaces whatever tracking number was typed.
                        expressNumberView.setText(qrCode);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Nothing is checked or sent until the user confirms; a negative answer does nothing.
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

    /**
     * Checks run in order, and the first missing field stops with a toast before any dialog is
     * shown or request is sent.
     */
    private void submitShipping() {
        List<NameValuePair> nvps = new ArrayList<>();
        //订单号
        nvps.add(new BasicNameValuePair("order_id", sendGoodsActivity.getOrderId()));
        //101 其他物流
        nvps.add(new BasicNameValuePair("express_type", "101"));

        //快递公司
        Object companyId = companyView.getTag();
        // The tag stays null until the courier picker returns both an id and a name.
        if (companyId == null) {
            AppToast.showShortToast("请选择快递公司");
            return;
        } else {
            nvps.add(new BasicNameValuePair("exp_company_id", companyId.toString()));
        }

        //物流单号
        String expressNumber = expressNumberView.getText().toString();
        // An empty tracking number blocks submission; it can be filled by typing or by scanning.
        if (TextUtils.isEmpty(expressNumber)) {
            AppToast.showShortToast("请填写快递单号");
            return;
        } else {
            nvps.add(new BasicNameValuePair("express_number", expressNumber));
        }

        sendGoodsActivity.showDialog("通信中");

        // Both callbacks close the progress dialog; on an exception it is only closed and no
        // message is shown.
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
                        // Code 0 saves a fixed courier label, returns RESULT_OK with result=true
                        // and finishes the host. Any other code shows the server message when one
                        // is present.
                        if (response.code == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            //存最后一次快递公司成功信息
                            AppPrefs.saveLastExpress("其他物流公司");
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
