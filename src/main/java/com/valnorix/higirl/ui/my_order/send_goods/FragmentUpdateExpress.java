/*
 * Lets the user change a package's courier company and tracking number, then sends them with the
 * order, package and logistics ids to the supplement-express endpoint. setOrderInfo must be called
 * before the confirm button is used, because submitExpress reads both the package and the order
 * id. Choosing a company and scanning a code each start another activity for a result, and
 * onActivityResult brings the answer back: it puts the company name in the name view and the
 * company id in that view's tag, which submitExpress later reads. On success the package is
 * updated with the server's values and returned as JSON in the host activity's result before that
 * activity finishes.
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
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.SupplementExpressModel;
import com.valnorix.higirl.ui.my_order.ExpressOrderInfo;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.zxing.CaptureActivity;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentUpdateExpress extends Fragment implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the scanner's answer from the company picker's
     * answer.
     */
    private final int SCAN_CODE = 1001;
    private final int CHOOSE_EXPRESS = 1002;

    private EditText expressNumberInput;
    private TextView expressNameView;

    private ImageView qrCodeView;
    private TextView sureButton;
    private ActivityUpdateExpress activity;
    private View chooseExpressView;
    private String orderId;

    private ExpressOrderInfo.LogisticsPackage orderInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by ActivityUpdateExpress, or this cast throws
        // ClassCastException.
        activity = (ActivityUpdateExpress)getActivity();
        View view = inflater.inflate(R.layout.fragment_update_exress, container, false);
        expressNumberInput = (EditText)view.findViewById(R.id.express_western_number);
        qrCodeView = (ImageView)view.findViewById(R.id.qr_code);
        expressNameView = (TextView)view.findViewById(R.id.express_western_name);
        chooseExpressView = view.findViewById(R.id.choose_express_western);
        sureButton = (TextView)view.findViewById(R.id.tran_sure);
        qrCodeView.setOnClickListener(this);
        chooseExpressView.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        return view;
    }

    /**
     * Stores the package object itself, not a copy, so a successful submit changes the caller's
     * object in place.
     */
    public void setOrderInfo(ExpressOrderInfo.LogisticsPackage pack, String orderId) {
        orderInfo = pack;
        this.orderId = orderId;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_express_western:
                startActivityForResult(new Intent(getActivity(), ActivityExpressCompany.class), CHOOSE_EXPRESS);
                break;
            case R.id.qr_code:
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_CODE);
                break;
            case R.id.tran_sure:
                showConfirmDialog();
                break;
        }
    }

    private void showConfirmDialog() {
        AlertDialogs.showAlert("", "确定修改信息吗？", activity, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isOk) {
                if(isOk) {
                    submitExpress();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that returns an empty "code" leaves whatever number is already typed untouched.
        if(requestCode == SCAN_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra("code");
            if(!TextUtils.isEmpty(code)) {
                expressNumberInput.setText(code);
            }
        } else if(requestCode == CHOOSE_EXPRESS && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("expressId");
            String name = data.getStringExtra("expressName");
            // The id and the name must both be present; keeping the id in the tag of the view that
            // shows the name keeps the visible company and the submitted id paired.
            if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                expressNameView.setText(name);
                expressNameView.setTag(id);
            }
        }
    }

    /**
     * Checks the required values in order: order id, company id, package id, tracking number,
     * logistics id. The first empty one ends the method with no request and no message, so the
     * confirmation simply closes.
     */
    private void submitExpress() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(TextUtils.isEmpty(orderId)) {
            return;
        }
        params.add(new BasicNameValuePair("order_id", orderId));
        Object tag = expressNameView.getTag();
        // A null tag means no company has been picked yet.
        if(tag != null) {
            String expressId = tag.toString();
            if(TextUtils.isEmpty(expressId)) {
                return;
            }
            params.add(new BasicNameValuePair("exp_company_id", expressId));
        } else {
            return;
        }
        if(TextUtils.isEmpty(orderInfo.packageId)) {
            return;
        }
        params.add(new BasicNameValuePair("package_id", orderInfo.packageId));

        String  expressNumber = expressNumberInput.getText().toString();
        if(TextUtils.isEmpty(expressNumber)) {
            return;
        }
        params.add(new BasicNameValuePair("logistics_number", expressNumber));

        if(TextUtils.isEmpty(orderInfo.logisticsId)) {
            return;
        }
        params.add(new BasicNameValuePair("logistics_id", orderInfo.logisticsId));

        // This progress dialog is dismissed on an exception or on any response.
        activity.showDialog("正在提交物流信息");
        // The parameters are sent in the order they were added to the list.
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
                // For an empty response the dialog closes and nothing else happens.
                if(!TextUtils.isEmpty(response)) {
                    SupplementExpressModel model = HiGirl.getInstance().getHelper().fromJson(response, SupplementExpressModel.class);
                    // Success needs code 0 and a data block; any other parsed result, or JSON that
                    // fails to parse into a model, shows the error toast and keeps the screen
                    // open.
                    if(model != null && model.code == 0 && model.data != null) {
                        AppToast.showShortToast("提交物流信息成功");
                        Intent intent = new Intent();
                        // The server's company, company id and number are stored rather than the
                        // typed values, so the caller sees what the server recorded.
                        orderInfo.logisticsCompany = model.data.logistics_company;
                        orderInfo.logisticsCompanyId = model.data.logistics_company_id;
                        orderInfo.logisticsNumber = model.data.logistics_number;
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
