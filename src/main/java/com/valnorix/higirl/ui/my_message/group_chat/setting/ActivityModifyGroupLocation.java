/*
 * Edits a group's location: its country, city and store name. The group arrives as JSON in
 * "model_string" and prefills the three fields. The header's save text checks that each trimmed
 * field is non-empty, then asks for confirmation before sending anything. Once the user confirms,
 * the values go to the set-area endpoint with the group id. On code 0, the local copy is updated
 * and returned as JSON with RESULT_OK, and the screen closes.
 */
package com.valnorix.higirl.ui.my_message.group_chat.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityModifyGroupLocation extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView saveText;

    private DeletableEditText countryEdit;
    private DeletableEditText cityEdit;
    private DeletableEditText storeEdit;

    /**
     * Parsed from the launch extra. It may be null or lack data, which both initViews and the save
     * path check.
     */
    private GroupChatResponse groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            String str = getIntent().getStringExtra("model_string");
            // Parsed before super.onCreate because initViews reads groupInfo to prefill the
            // fields.
            groupInfo = HiGirl.getInstance().getHelper().fromJson(str, GroupChatResponse.class);
        }
        setContentView(R.layout.activity_modify_group_location);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleText = (TextView) findViewById(R.id.tv_head_title);
        saveText = (TextView) findViewById(R.id.tv_head_right);
        countryEdit = (DeletableEditText) findViewById(R.id.etCountry);
        cityEdit = (DeletableEditText) findViewById(R.id.etCity);
        storeEdit = (DeletableEditText) findViewById(R.id.etStore);
    }

    @Override
    protected void initViews() {
        titleText.setText("所在位置");
        // The header's right text view serves as the save button; here it is made visible and
        // labelled.
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        if (groupInfo != null && groupInfo.data != null) {
            // Each field is filled only when its stored value is non-empty, and the cursor is
            // moved to the end of the text.
            if (!TextUtils.isEmpty(groupInfo.data.country)) {
                countryEdit.setText(groupInfo.data.country);
                countryEdit.setSelection(groupInfo.data.country.length());
            }
            if (!TextUtils.isEmpty(groupInfo.data.city)) {
                cityEdit.setText(groupInfo.data.city);
                cityEdit.setSelection(groupInfo.data.city.length());
            }
            if (!TextUtils.isEmpty(groupInfo.data.storeName)) {
                storeEdit.setText(groupInfo.data.storeName);
                storeEdit.setSelection(groupInfo.data.storeName.length());
            }
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_head_left:
                finish();
                break;

            case R.id.tv_head_right:
                validateAndSave();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the review warning. Only when the listener receives true are the fields read again,
     * trimmed and sent.
     */
    private void showSaveConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showConfirm("保存地理位置", "保存后您的店铺会进入审核状态，审核中商品只在群内可见，您的店铺也无法展示和被搜索到，您确认修改吗？",
                true, new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean check) {
                        if (check) {
                            showDialog();
                            // The values are read again here instead of being taken from
                            // validateAndSave, and kept final for use in the callback.
                            final String country = countryEdit.getText().toString().trim();
                            final String city = cityEdit.getText().toString().trim();
                            final String store = storeEdit.getText().toString().trim();
                            if (groupInfo != null && groupInfo.data != null) {
                                // No request is sent without a group id.
                                if (!TextUtils.isEmpty(groupInfo.data.groupId)) {
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                    params.add(new BasicNameValuePair("group_id", groupInfo.data.groupId));
                                    params.add(new BasicNameValuePair("country", country));
                                    params.add(new BasicNameValuePair("city", city));
                                    params.add(new BasicNameValuePair("store_name", store));

                                    RequestHelper.get(
                                            ActivityModifyGroupLocation.this,
                                            params,
                                            ApiEndpoints.setGroupAreaPath,
                                            new ApiCallback<String>() {

                                                @Override
                                                public void onComplete(String obj) {
                                                    String str = obj;
                                                    handleResponse(str);
                                                }

                                                @Override
                                                public void onException(ApiException e) {
                                                    // Errors close the progress dialog and pass the
                                                    // exception to the base class's showErrorMessage.
                                                    dismissDialog();
                                                    showErrorMessage(e);

                                                }

                                                public void handleResponse(String str) {
                                                    dismissDialog();
                                                    CommonModel model = HiGirl
                                                            .getInstance()
                                                            .getHelper()
                                                            .fromJson(str,
                                                                    CommonModel.class);
                                                    // A reply that cannot be parsed only closes the
                                                    // dialog; the screen stays open.
                                                    if (model == null) {
                                                        return;
                                                    }
                                                    if (model.code == 0) {
                                                        AppToast.showShortToast("修改成功");
                                                        // The success toast always shows, but the result is
                                                        // set and the screen closed only when the local copy
                                                        // exists to update.
                                                        if (groupInfo != null && groupInfo.data != null) {
                                                            groupInfo.data.country = country;
                                                            groupInfo.data.city = city;
                                                            groupInfo.data.storeName = store;

                                                            Intent intent = new Intent();
                                                            // Uses the same key as the launch extra, so the
                                                            // caller can parse it back as GroupChatResponse.
                                                            intent.putExtra("model_string", HiGirl.getInstance().getHelper().toJson(groupInfo));
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        // A non-zero code shows the server's message and
                                                        // leaves the fields for another attempt.
                                                        AppToast.showShortToast(model.message);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Checks country, then city, then store. The first empty field (after trimming) shows its own
     * toast and stops the check: for example, a set country with a city of only spaces stops at
     * city. The confirmation appears only when all three pass.
     */
    private void validateAndSave() {
        final String country = countryEdit.getText().toString().trim();
        if (TextUtils.isEmpty(country)) {
            AppToast.showShortToast("国家不能为空～");
            return;
        }
        final String city = cityEdit.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
            AppToast.showShortToast("城市不能为空～");
            return;
        }
        final String store = storeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(store)) {
            AppToast.showShortToast("商场名字不能为空～");
            return;
        }

        showSaveConfirm();

    }

}
