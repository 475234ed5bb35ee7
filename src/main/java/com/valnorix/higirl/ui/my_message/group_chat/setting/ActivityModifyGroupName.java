/*
 * Lets the user rename a group chat and hands the new name back to the caller. The group id and
 * current name come from intent extras, the current name fills the input box, and the save button
 * in the header sends both to the server. On a zero response code the activity finishes with
 * RESULT_OK and the trimmed name under "group_name"; otherwise the server's message is shown and
 * the screen stays open.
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
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.DeletableEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityModifyGroupName extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView saveButton;

    private DeletableEditText nameInput;

    private String groupId;
    private String groupName;

    /**
     * Extras are read and the layout is set before super.onCreate runs, so groupId and groupName
     * are already in place when initViews reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("group_id");
            groupName = getIntent().getStringExtra("group_name");
        }

        setContentView(R.layout.activity_modify_group_name);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        saveButton = (TextView) findViewById(R.id.tv_head_right);

        nameInput = (DeletableEditText) findViewById(R.id.name);
    }

    @Override
    protected void initViews() {
        titleView.setText("买手圈名称");

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");

        // A null or empty incoming name leaves the box blank; otherwise the cursor goes after the
        // last character, so for a name like "Team A" it sits at position 6.
        if (!TextUtils.isEmpty(groupName)) {
            nameInput.setText(groupName);
            nameInput.setSelection(groupName.length());
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;

            case R.id.tv_head_right:
                submitGroupName();
                break;
        }
    }

    /**
     * Validates the trimmed input, shows a progress dialog, and sends group_id and group_name with
     * RequestHelper.get. Each callback path closes the dialog before it does anything else.
     */
    private void submitGroupName() {
        final String name = nameInput.getText().toString().trim();
        // Whitespace-only input trims to empty, so it is rejected here and no request is sent.
        if (TextUtils.isEmpty(name)) {
            AppToast.showShortToast("名字不能为空～");
        } else {
            showDialog();

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("group_id", groupId));
            params.add(new BasicNameValuePair("group_name", name));

            RequestHelper.get(ActivityModifyGroupName.this, params, ApiEndpoints.setGroupNamePath, new ApiCallback<String>() {
                @Override
                public void onComplete(String responseInfo) {
                    handleSaveResponse(responseInfo);
                }

                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                    showErrorMessage(e);
                }

                public void handleSaveResponse(String responseInfo) {
                    dismissDialog();
                    CommonModel response = HiGirl.getInstance().getHelper().fromJson(responseInfo, CommonModel.class);
                    // When the body cannot be parsed, the method returns with no toast and no
                    // result, and the screen stays open.
                    if (response == null) {
                        return;
                    }
                    if (response.code == 0) {
                        Intent data = new Intent();
                        // The trimmed name the user typed is returned, not a value read from the
                        // response.
                        data.putExtra("group_name", name);
                        setResult(RESULT_OK, data);

                        finish();
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                }
            });
        }
    }
}
