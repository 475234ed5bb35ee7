/*
 * The authorized-state screen for official logistics, where the seller picks a warehouse and an
 * email and confirms. onCreateView first looks for the warehouse flagged as last used, then falls
 * back to the one saved in AppPrefs, and otherwise shows the picker row. The warehouse list and
 * email editor are started from this fragment, and their results return through onActivityResult,
 * which updates the fields and saves the picked warehouse. The complete button sets RESULT_OK with
 * "authorize" and an optional "express" on the host activity and finishes it. setData must come
 * before onCreateView.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.my_order.ActivityOfficialLogisticsList;
import com.valnorix.higirl.ui.my_order.ActivityUpdateEmail;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.UrlOpener;
import com.valnorix.higirl.widget.views.JumpVIew;

public class FramentOfficialTransSettingAuthorized extends Fragment implements View.OnClickListener {
    private OrderLogisticsModel logisticsModel;
    private ImageView iconView;

    private JumpVIew stockView;
    private JumpVIew emailView;

    private TextView titleText;
    private TextView addressText;
    private TextView zipcodeText;
    private TextView senderText;
    private View stockLayout;
    /**
     * This stays null until a warehouse is matched, loaded from prefs or picked, and the complete
     * button refuses to finish while it is null.
     */
    private OrderLogisticsModel.LogisticsInfo selectedInfo;

    /**
     * This is handed back unchanged in the result intent when it is non-empty.
     */
    private String express;

    /**
     * Both codes are used with the fragment's own startActivityForResult, so their results reach
     * this fragment's onActivityResult.
     */
    private final int emailRequestCode = 1001;
    private final int stockRequestCode = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_official_trans_setting_authorized, container, false);
        iconView = (ImageView) view.findViewById(R.id.official_authorize_icon);
        titleText = (TextView) view.findViewById(R.id.official_trans_title);
        addressText = (TextView) view.findViewById(R.id.official_trans_address);
        zipcodeText = (TextView) view.findViewById(R.id.official_trans_zipcode);
        senderText = (TextView) view.findViewById(R.id.official_trans_sender);
        stockView = (JumpVIew) view.findViewById(R.id.stock_view);
        emailView = (JumpVIew) view.findViewById(R.id.email_view);
        stockLayout = view.findViewById(R.id.stock_layout);
        view.findViewById(R.id.to_express_info).setOnClickListener(this);
        view.findViewById(R.id.to_express_website).setOnClickListener(this);
        view.findViewById(R.id.complete_btn).setOnClickListener(this);
        stockView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        stockLayout.setOnClickListener(this);
        // The email and warehouse fields are filled only when the first entry has a non-empty icon
        // URL. Otherwise they keep whatever the layout gives them.
        if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0){
            OrderLogisticsModel.LogisticsModel model = logisticsModel.data.get(0);
            if (model != null && !TextUtils.isEmpty(model.image_icon_url)){
                HiGirl.getInstance().getImageWrapper().displayImage(model.image_icon_url, iconView, ImageOptions.displayOptions);
                emailView.setRightText(model.email);
                if (model.warehouse != null && model.warehouse.size() > 0){
                    for (OrderLogisticsModel.LogisticsInfo logisticsInfo : model.warehouse){
                        // "1".equals tolerates a null flag. The first flagged warehouse wins
                        // because of the break.
                        if (logisticsInfo != null && "1".equals(logisticsInfo.last_used_third_logistic)){
                            titleText.setText("仓库：" + logisticsInfo.stock_name);
                            addressText.setText("寄送地址：" + logisticsInfo.stock_addr);
                            zipcodeText.setText("邮编：" + logisticsInfo.stock_zipcode);
                            senderText.setText("收件人：" + logisticsInfo.sender);
                            stockView.setVisibility(View.GONE);
                            stockLayout.setVisibility(View.VISIBLE);
                            selectedInfo = logisticsInfo;
                            break;
                        }
                    }
                    // An empty title text stands for no warehouse matched so far.
                    if (TextUtils.isEmpty(titleText.getText().toString())){
                        // try to load local storage
                        OrderLogisticsModel.LogisticsInfo logisticsInfo = AppPrefs.getLogisticsInfo();
                        if (logisticsInfo != null){
                            titleText.setText("仓库：" + logisticsInfo.stock_name);
                            addressText.setText("寄送地址：" + logisticsInfo.stock_addr);
                            zipcodeText.setText("邮编：" + logisticsInfo.stock_zipcode);
                            senderText.setText("收件人：" + logisticsInfo.sender);
                            stockView.setVisibility(View.GONE);
                            stockLayout.setVisibility(View.VISIBLE);
                            selectedInfo = logisticsInfo;
                        }
                    }
                    // With neither source yielding a warehouse, the picker row is shown in place
                    // of the detail block.
                    if (TextUtils.isEmpty(titleText.getText().toString())){
                        stockView.setVisibility(View.VISIBLE);
                        stockLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    public void setData(OrderLogisticsModel logisticsModel, String express) {
        this.logisticsModel = logisticsModel;
        this.express = express;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.complete_btn:
                // Both an empty title and a null selection block completion.
                if (TextUtils.isEmpty(titleText.getText().toString()) || selectedInfo == null){
                    AppToast.showShortToast("请选择物流仓库");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("authorize", true);
                    if (!TextUtils.isEmpty(express)){
                        intent.putExtra("express", express);
                    }
                    // The result goes to the host activity, which is then finished, so whatever
                    // started that activity receives "authorize" and, if set, "express".
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
            // Tapping the detail block reopens the warehouse list, the same way the picker row
            // does. Nothing happens when the first entry has no warehouses.
            case R.id.stock_layout:
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0) {
                    OrderLogisticsModel.LogisticsModel model = logisticsModel.data.get(0);
                    if (model != null && model.warehouse != null && model.warehouse.size() > 0){
                        Intent intent = new Intent(getActivity(), ActivityOfficialLogisticsList.class);
                        intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(model));
                        startActivityForResult(intent, stockRequestCode);
                    }
                }
                break;
            case R.id.to_express_info:
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() != 0){
                    if (!TextUtils.isEmpty(logisticsModel.data.get(0).know_zebra_url)){
                        UrlOpener.openUrlWithTitle(logisticsModel.data.get(0).know_zebra_url, getActivity(), "斑马物联网");
                    }
                } else {
                    AppToast.showShortToast("抱歉，您所在的地区暂未开通官方物流～");
                }
                break;
            // The first entry, including its warehouse list, is serialized as JSON for the list
            // screen.
            case R.id.stock_view:
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0) {
                    OrderLogisticsModel.LogisticsModel model = logisticsModel.data.get(0);
                    if (model != null && model.warehouse != null && model.warehouse.size() > 0){
                        Intent intent = new Intent(getActivity(), ActivityOfficialLogisticsList.class);
                        intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(model));
                        startActivityForResult(intent, stockRequestCode);
                    }
                }
                break;
            case R.id.email_view:
                    // The email currently shown is passed as "old_email" only when non-empty.
                    Intent intent = new Intent(getActivity(), ActivityUpdateEmail.class);
                    String email = emailView.rightText.getText().toString();
                    if (!TextUtils.isEmpty(email)){
                        intent.putExtra("old_email", email);
                    }
                    startActivityForResult(intent, emailRequestCode);
                break;
            case R.id.to_express_website:
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() != 0){
                    if (!TextUtils.isEmpty(logisticsModel.data.get(0).company_info_url)){
                        // This opens the company URL, under the same page title as the info link.
                        UrlOpener.openUrlWithTitle(logisticsModel.data.get(0).company_info_url, getActivity(), "斑马物联网");
                    }
                } else {
                    AppToast.showShortToast("抱歉，您所在的地区暂未开通官方物流～");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty "account_email" leaves the displayed email unchanged.
        if (requestCode == emailRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null){
                String email = data.getStringExtra("account_email");
                if (!TextUtils.isEmpty(email)){
                    emailView.setRightText(email);
                }
            }
        } else if (requestCode == stockRequestCode) {
            // The picked warehouse arrives as JSON under "logistics_info". When it parses, the
            // detail block is filled and the picker row is hidden. The selection is also saved to
            // AppPrefs, so the next onCreateView can fall back to it.
            if (resultCode == Activity.RESULT_OK && data != null){
                String result = data.getStringExtra("logistics_info");
                if (!TextUtils.isEmpty(result)){
                    OrderLogisticsModel.LogisticsInfo logisticsInfo = HiGirl.getInstance().getHelper().fromJson(result, OrderLogisticsModel.LogisticsInfo.class);
                    if (logisticsInfo != null){
                        titleText.setText("仓库：" + logisticsInfo.stock_name);
                        addressText.setText("寄送地址：" + logisticsInfo.stock_addr);
                        zipcodeText.setText("邮编：" + logisticsInfo.stock_zipcode);
                        senderText.setText("收件人：" + logisticsInfo.sender);
                        stockView.setVisibility(View.GONE);
                        stockLayout.setVisibility(View.VISIBLE);
                        selectedInfo = logisticsInfo;
                        AppPrefs.saveLogisticsInfo(logisticsInfo);
                    }
                }
            }
        }
    }
}
