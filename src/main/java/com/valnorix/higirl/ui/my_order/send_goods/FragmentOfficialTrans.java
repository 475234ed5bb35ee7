/*
 * Lets the seller ship an order through the official warehouse logistics: it shows a warehouse,
 * lets the user change the warehouse, account email, shipping mode, courier and tracking number,
 * and submits them to the send-order endpoint. setLogisticsModel must be called before
 * onCreateView, because only onCreateView picks the default warehouse and stores its stock code as
 * the tag of stockLayout. Each picker is opened with startActivityForResult, and onActivityResult
 * writes its reply into the matching view and tag. The shipping-mode dialog writes expressLabel or
 * selfDeliveryLabel into transTypeView. submitShipping reads those tags and that label back to
 * validate and build the request.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.my_order.ActivityOfficialLogisticsList;
import com.valnorix.higirl.ui.my_order.ActivityUpdateEmail;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.zxing.CaptureActivity;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 待发货详情 -- 官方物流
 */

public class FragmentOfficialTrans extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set by a cast in onCreateView; it supplies the order id and the progress
     * dialog, and it is finished on success.
     */
    private ActivitySendGoods sendGoodsActivity;

    private TextView titleView;
    private TextView addressView;
    private TextView zipcodeView;
    private TextView senderView;
    private JumpVIew emailView;
    /**
     * Its right-hand text is the only record of the chosen shipping mode; submitShipping compares
     * it with expressLabel and selfDeliveryLabel.
     */
    private JumpVIew transTypeView;
    /**
     * The tag holds the courier id returned by the picker; a null tag blocks submission in express
     * mode.
     */
    private JumpVIew expressCompanyView;
    private EditText expressNumberView;
    private ImageView qrCodeView;
    private JumpVIew innerCodeView;

    /**
     * The tag holds the stock code of the shown warehouse and is what gets sent; while it is null,
     * submitShipping refuses to send.
     */
    private View stockLayout;

    /**
     * Supplied through setLogisticsModel; if it is null, or its display_switch is not "0", the
     * warehouse section is never filled.
     */
    private OrderLogisticsModel.LogisticsModel logisticsModel;
    private OrderLogisticsModel.LogisticsInfo warehouseInfo;

    /**
     * The request codes tell the four pickers apart in onActivityResult; they are final fields
     * with constant initializers, which is what lets them serve as case labels.
     */
    private final int warehouseRequestCode = 1001;
    private final int emailRequestCode = 1002;
    private final int companyRequestCode = 1004;
    private final int qrRequestCode = 1005;
    /**
     * These are the texts of the two shipping modes; the dialog writes them and submitShipping
     * compares them, so both places must use the same strings.
     */
    private final String expressLabel = "快递";
    private final String selfDeliveryLabel = "自送";

    /**
     * Holds the courier and tracking inputs; it is hidden in self-delivery mode and shown again in
     * express mode.
     */
    private View expressLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because of this cast, ActivitySendGoods is the only host that works; any other activity
        // throws ClassCastException here.
        sendGoodsActivity = (ActivitySendGoods) getActivity();

        View view = inflater.inflate(R.layout.fragment_official_trans, container, false);
        stockLayout = view.findViewById(R.id.stock_layout);
        titleView = (TextView) view.findViewById(R.id.official_trans_title);
        addressView = (TextView) view.findViewById(R.id.official_trans_address);
        zipcodeView = (TextView) view.findViewById(R.id.official_trans_zipcode);
        senderView = (TextView) view.findViewById(R.id.official_trans_sender);
        emailView = (JumpVIew) view.findViewById(R.id.email);
        transTypeView = (JumpVIew) view.findViewById(R.id.trans_type);
        expressCompanyView = (JumpVIew) view.findViewById(R.id.express_company);
        expressNumberView = (EditText) view.findViewById(R.id.express_number);
        qrCodeView = (ImageView) view.findViewById(R.id.qr_code);
        innerCodeView = (JumpVIew) view.findViewById(R.id.inner_code);

        expressLayout = view.findViewById(R.id.express_layout);

        // Every clickable row sends its click to the single onClick below, which tells them apart
        // by view id.
        stockLayout.setOnClickListener(this);
        emailView.setOnClickListener(this);
        transTypeView.setOnClickListener(this);
        expressCompanyView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        view.findViewById(R.id.complete_btn).setOnClickListener(this);

        // The warehouse is resolved only when all three conditions hold; otherwise the labels stay
        // as inflated and the stock tag stays null.
        if (logisticsModel != null && "0".equals(logisticsModel.display_switch)
                && logisticsModel.warehouse != null && logisticsModel.warehouse.size() > 0) {
            // The warehouse flagged last_used_third_logistic = "1" is preferred, and the first
            // such entry in list order wins.
            for (OrderLogisticsModel.LogisticsInfo info : logisticsModel.warehouse) {
                if (info != null && "1".equals(info.last_used_third_logistic)) {
                    warehouseInfo = info;
                    break;
                }
            }

            // The account email is shown only inside this branch, so an empty or switched-off
            // model leaves the email row blank.
            emailView.setRightText(logisticsModel.email);

            //如果没有上次选择的默认仓库的话，使用默认的仓库
            if (warehouseInfo == null) {
                warehouseInfo = AppPrefs.getLogisticsInfo();
            }

            //两个都没有就使用第一个仓库
            if (warehouseInfo == null) {
                warehouseInfo = logisticsModel.warehouse.get(0);
            }

            // Each label puts a prefix before its field; string concatenation turns a null field
            // into the text "null".
            titleView.setText("仓库：" + warehouseInfo.stock_name);
            addressView.setText("寄送地址：" + warehouseInfo.stock_addr);
            zipcodeView.setText("邮编：" + warehouseInfo.stock_zipcode);
            senderView.setText("收件人：" + warehouseInfo.sender);

            // submitShipping reads this tag, not warehouseInfo, for third_logistics_stock_code.
            stockLayout.setTag(warehouseInfo.stock_code);
        }

        // The order id is shown whether or not a warehouse was resolved.
        innerCodeView.setRightText(sendGoodsActivity.getOrderId());

        return view;
    }

    /**
     * Only stores the model; it must run before onCreateView so that the defaults above can be
     * computed.
     */
    public void setLogisticsModel(OrderLogisticsModel.LogisticsModel logisticsModel) {
        this.logisticsModel = logisticsModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stock_layout: {
                // The list activity receives the whole model as JSON; if there is no model or its
                // warehouse list is empty, tapping the row does nothing.
                if (logisticsModel != null && logisticsModel.warehouse != null && logisticsModel.warehouse.size() > 0) {
                    Intent intent = new Intent(getActivity(), ActivityOfficialLogisticsList.class);
                    intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(logisticsModel));
                    startActivityForResult(intent, warehouseRequestCode);
                }
                break;
            }
            case R.id.email: {
                Intent intent = new Intent(getActivity(), ActivityUpdateEmail.class);
                // The current email is passed as old_email only when it is not empty.
                String email = emailView.rightText.getText().toString();
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra("old_email", email);
                }
                startActivityForResult(intent, emailRequestCode);
                break;
            }
            case R.id.trans_type: {
                showTransTypeDialog();
                break;
            }
            case R.id.express_company: {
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

        // Cancelled results and results without data are ignored, so every field keeps its
        // previous value.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                //仓库物流信息
                case warehouseRequestCode: {
                    String logisticsInfo = data.getStringExtra("logistics_info");
                    if (!TextUtils.isEmpty(logisticsInfo)) {
                        // If parsing returns null, the previously shown warehouse and its tag stay
                        // in place.
                        OrderLogisticsModel.LogisticsInfo info = HiGirl.getInstance().getHelper().fromJson(logisticsInfo,
                                OrderLogisticsModel.LogisticsInfo.class);
                        if (info != null) {
                            warehouseInfo = info;

                            titleView.setText("仓库：" + warehouseInfo.stock_name);
                            addressView.setText("寄送地址：" + warehouseInfo.stock_addr);
                            zipcodeView.setText("邮编：" + warehouseInfo.stock_zipcode);
                            senderView.setText("收件人：" + warehouseInfo.sender);

                            // The tag is updated together with the labels, so the stock code that
                            // is sent always matches the warehouse on screen.
                            stockLayout.setTag(info.stock_code);
                        }
                    }
                    break;
                }
                case emailRequestCode: {
                    String email = data.getStringExtra("account_email");
                    if (!TextUtils.isEmpty(email)) {
                        emailView.setRightText(email);
                    }
                    break;
                }
                case companyRequestCode: {
                    String expressId = data.getStringExtra("expressId");
                    String expressName = data.getStringExtra("expressName");

                    // Both the id and the name are required; the name is only displayed, and the
                    // id goes into the tag that is sent as exp_company_id.
                    if (!TextUtils.isEmpty(expressId) && !TextUtils.isEmpty(expressName)) {
                        expressCompanyView.setRightText(expressName);
                        expressCompanyView.setTag(expressId);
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

    //选择寄送方式
    private void showTransTypeDialog() {

        // The dialog is shown first, and then its window content is replaced with the custom
        // layout.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();
        // The alert_camera layout is reused: its title gets a prompt, and its two option views are
        // relabelled as the express and self-delivery choices.
        View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_camera, null);
        window.setContentView(dialogView);

        TextView nameTip = (TextView) dialogView.findViewById(R.id.nametip);
        nameTip.setText("请选择                              ");

        TextView expressBtn = (TextView) dialogView.findViewById(R.id.privatechatwithsomebody);
        TextView selfBtn = (TextView) dialogView.findViewById(R.id.jubao);

        expressBtn.setText(expressLabel);
        selfBtn.setText(selfDeliveryLabel);

        expressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing depends on the current mode. When switching from self delivery, or when
                // the mode is empty or already express, the courier and tracking number are
                // cleared. For any other non-empty text they are kept.
                String transType = transTypeView.rightText.getText().toString();

                if (!TextUtils.isEmpty(transType) && !transType.equals("快递")) {
                    if (!TextUtils.isEmpty(transType) && transType.equals("自送")) {
                        //如果从自送改成快递，则清空快递公司和快递单号
                        expressCompanyView.setRightText(" ");
                        expressCompanyView.setTag(null);
                        expressNumberView.setText("");
                    }
                } else {
                    //未选择或已是快递时也清空快递公司和快递单号
                    expressCompanyView.setRightText(" ");
                    expressCompanyView.setTag(null);
                    expressNumberView.setText("");
                }

                // Switching to express enables and shows the courier and tracking inputs again,
                // and makes them clickable.
                transTypeView.setRightText("快递");
                //物流单号启用
                expressNumberView.setEnabled(true);
                //设置快递信息可见
                expressLayout.setVisibility(View.VISIBLE);
                //设置二维码可点击
                qrCodeView.setClickable(true);

                expressCompanyView.setClickable(true);

                //hide keyboard
                CommonUtils.hideKeyboard(sendGoodsActivity, v);
                dialog.dismiss();
            }
        });

        selfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current mode is express, the courier tag and the typed number survive
                // this switch, but in self-delivery mode submitShipping ignores both.
                String transType = transTypeView.rightText.getText().toString();

                //未选择或已是自送时清空快递公司和快递单号
                if (TextUtils.isEmpty(transType) || transType.equals("自送")) {
                    expressCompanyView.setRightText(" ");
                    expressCompanyView.setTag(null);
                    expressNumberView.setText("");
                }

                transTypeView.setRightText("自送");
                //物流单号不启用
                expressNumberView.setEnabled(false);
                //设置快递信息不可见
                expressLayout.setVisibility(View.GONE);
                //设置二维码不可点击
                qrCodeView.setClickable(false);

                expressCompanyView.setClickable(false);

                // The courier row then shows the self-delivery label in place of a courier name.
                expressCompanyView.setRightText(selfDeliveryLabel);

                //hide keyboard
                CommonUtils.hideKeyboard(sendGoodsActivity, v);
                dialog.dismiss();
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
        //102 官方物流
        nvps.add(new BasicNameValuePair("express_type", "102"));
        // use_3rd_logistics is added only when the model carries a non-empty thirdPartyLogistics
        // value.
        if (logisticsModel != null && !TextUtils.isEmpty(logisticsModel.thirdPartyLogistics)) {
            //使用第三方物流
            nvps.add(new BasicNameValuePair("use_3rd_logistics", logisticsModel.thirdPartyLogistics));
        }

        //仓库编码
        Object stockCode = stockLayout.getTag();
        // The stock code is null when no warehouse could be resolved and none was picked.
        if (stockCode == null) {
            AppToast.showShortToast("请选择要送达的斑马仓库");
            return;
        } else {
            nvps.add(new BasicNameValuePair("third_logistics_stock_code", stockCode.toString()));
        }

        String type = transTypeView.rightText.getText().toString();

        // In express mode, both a courier id and a tracking number are required.
        if (expressLabel.equals(type)) {
            Object companyId = expressCompanyView.getTag();
            if (companyId == null) {
                AppToast.showShortToast("请选择快递公司");
                return;
            } else {
                nvps.add(new BasicNameValuePair("exp_company_id", companyId.toString()));
            }

            String expressNumber = expressNumberView.getText().toString();
            if (TextUtils.isEmpty(expressNumber)) {
                AppToast.showShortToast("请填写快递单号");
                return;
            } else {
                nvps.add(new BasicNameValuePair("express_number", expressNumber));
            }

        } else if (selfDeliveryLabel.equals(type)) {
            //自送
            nvps.add(new BasicNameValuePair("exp_company_id", "258"));
            // Self delivery sends a fixed company id and uses the order id itself as the tracking
            // number.
            nvps.add(new BasicNameValuePair("express_number", sendGoodsActivity.getOrderId()));

        } else {
            // Any other mode text, including the empty starting value, blocks submission.
            AppToast.showShortToast("请选择寄送方式");
            return;
        }

        // Both callbacks below close this dialog; on an exception it is only closed and no message
        // is shown.
        sendGoodsActivity.showDialog("通信中");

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

                // An empty or unparsable reply does nothing visible. Code 0 saves the model title
                // as the last express, returns RESULT_OK with result=true and finishes the host.
                // Any other code shows the server message when one is present.
                if (!TextUtils.isEmpty(result)) {
                    CommonModel response = HiGirl.getInstance().getHelper().fromJson(result, CommonModel.class);
                    if (response != null) {
                        if (response.code == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            //存最后一次快递公司成功信息
                            AppPrefs.saveLastExpress(logisticsModel.title);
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

    /**
     * Nothing is checked or sent until the user confirms; a negative answer drops the attempt and
     * leaves the form as it is.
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

}
