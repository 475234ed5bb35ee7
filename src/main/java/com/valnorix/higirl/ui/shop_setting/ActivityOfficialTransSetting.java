/*
 * Official-logistics setting screen. On create it fetches the logistics list behind a progress
 * dialog, then puts one of two fragments into R.id.fragment, chosen by the first entry's
 * display_switch: "1" gets the authorize fragment with the model, and anything else gets the
 * authorized fragment with the model and the "express" extra. When request 1002 returns OK with
 * "authorize" true, the kept model is flipped to "0" and the authorized fragment replaces the
 * current one without a new request.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;

import java.util.ArrayList;

public class ActivityOfficialTransSetting extends BaseActivity implements View.OnClickListener {

    private OrderLogisticsModel logisticsModel;
    /**
     * Read from the "express" intent extra and passed only to the authorized fragment; it may be
     * null when the extra is absent.
     */
    private String expressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        expressName = getIntent().getStringExtra("express");
        setContentView(R.layout.activity_official_trans_setting);
        super.onCreate(savedInstanceState);
        loadTransSetting();
    }

    /**
     * Left empty because the title view is looked up directly in initViews.
     */
    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText("官方物流");
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadTransSetting() {
        // The dialog is dismissed in both the failure and success paths; a failure shows nothing
        // else, and the container stays empty.
        showDialog("通信中");
        ArrayList nvps = new ArrayList();
        RequestHelper.get(this, nvps, ApiEndpoints.logisticsListPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException e) {
                dismissDialog();
            }

            @Override
            public void onComplete(String cachedData) {
                String data = cachedData;

                handleTransResponse(data);
            }

            public void handleTransResponse(String data) {
                dismissDialog();
                if (!TextUtils.isEmpty(data)) {
                    logisticsModel = HiGirl.getInstance().getHelper().fromJson(data, OrderLogisticsModel.class);
                    // A fragment is placed only when the list has a non-null first entry; an empty
                    // or unparsable reply leaves the container empty.
                    if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0 && logisticsModel.data.get(0) != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Only the first entry's switch decides the fragment, and later entries
                        // are ignored here.
                        if ("1".equals(logisticsModel.data.get(0).display_switch)) {
                            FragmentOfficialTransSettingAuthorize fragment = new FragmentOfficialTransSettingAuthorize();
                            fragment.setLogisticsModel(logisticsModel);
                            ft.replace(R.id.fragment, fragment);
                        } else {
                            FramentOfficialTransSettingAuthorized fragment = new FramentOfficialTransSettingAuthorized();
                            fragment.setData(logisticsModel, expressName);
                            ft.replace(R.id.fragment, fragment);
                        }
                        ft.commit();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on OK results for 1002 that carry "authorize" true, and only if a usable model
        // was loaded earlier.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("authorize", false)) {
                if (logisticsModel != null && logisticsModel.data != null && logisticsModel.data.size() > 0 && logisticsModel.data.get(0) != null) {
                    // The flag is updated locally so the kept model matches the authorized
                    // fragment that is shown next, with no refetch.
                    logisticsModel.data.get(0).display_switch = "0";
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FramentOfficialTransSettingAuthorized fragment = new FramentOfficialTransSettingAuthorized();
                    fragment.setData(logisticsModel, expressName);
                    ft.replace(R.id.fragment, fragment);
                    ft.commit();
                }
            }
        }
    }
}
