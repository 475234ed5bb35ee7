/*
 * Edits the account nickname by sending it as shop_name with deal_type 1 to shop/update. On code 0
 * it writes the new name into the cached Account and saves it to preferences. View lookup, setup
 * and listeners live in the three overridden hooks, which read the account fetched in onCreate.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityShopSettingsNick extends BaseActivity implements View.OnClickListener {

    private Account account;
    private EditText nameEdit;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The account and the layout are set before super.onCreate. initViews reads
        // account.nickname and getViews looks up views in this layout, so both must exist by the
        // time those hooks run.
        account = HiGirl.getInstance().getAccount();
        setContentView(R.layout.activity_modify_group_name);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        nameEdit = (EditText) findViewById(R.id.name);
        saveButton = (TextView) findViewById(R.id.tv_head_right);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText(R.string.app_buyer_nik);
        nameEdit.setHint(R.string.app_buyer_nik_set);
        nameEdit.setText(account.nickname);
        nameEdit.setBackgroundColor(Color.WHITE);
        saveButton.setText(R.string.text_save);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.tv_head_right:
                submitNick();
                break;
        }
    }

    private void submitNick() {
        // Taken untrimmed, so only a completely empty field is rejected; leading and trailing
        // spaces are sent as typed.
        final String newNick = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newNick)) {
            AppToast.showShortToast("请输入昵称");
            return;
        }
        showDialog("正在更新昵称");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_name", newNick));
        // deal_type 1 sets this apart from the full shop form, which posts to the same path
        // without it.
        params.add(new BasicNameValuePair("deal_type", "1"));
        RequestHelper.get(this, params, "shop/update", new ApiCallback<String>() {
            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                showErrorMessage(e);
            }

            public void handleResponse(String result) {
                // The screen closes after any parsed response, success or not; a network exception
                // keeps it open for another try.
                dismissDialog();
                CommonModel model = HiGirl.getInstance().getHelper().fromJson(result, CommonModel.class);
                if (model.code == 0) {
                    AppToast.showShortToast("更新成功");
                    // Updated only on code 0, so a name the server rejects never reaches the
                    // cached account.
                    account.nickname = newNick;
                    account.saveToPreference();
                } else {
                    AppToast.showShortToast(model.message);
                }
                finish();
            }
        });
    }
}
