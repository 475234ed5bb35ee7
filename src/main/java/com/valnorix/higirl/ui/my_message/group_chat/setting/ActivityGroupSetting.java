/*
 * Shows a group's settings and lets the user switch message notifications for it. On create it
 * reads the group id from the "group_id" extra and asks the server for the current msg_mode: "0"
 * shows the on icon and clears muted, while any other value shows the off icon and sets muted.
 * Tapping the check box calls toggleMute, which sends the opposite mode through the login request
 * helper and changes muted and the icon only on success. Results for request codes 101 to 103
 * update the name row or reread the group id.
 */
package com.valnorix.higirl.ui.my_message.group_chat.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityGroupSetting extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;

    private JumpVIew circleNameItem;
    private JumpVIew locationItem;
    private JumpVIew introductionItem;
    private ImageView checkBox;

    /**
     * Starts as true, so until loadSettings succeeds the screen acts as muted and a tap sends
     * msg_mode "0".
     */
    private boolean muted = true;

    /**
     * Set from the launch extra; getStringExtra returns null if the key is absent.
     */
    private String groupId = "";

    /**
     * Starts the screen without a result, passing only the group id.
     */
    public static void start(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ActivityGroupSetting.class);
        intent.putExtra("group_id", groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readGroupId(getIntent());
        setContentView(R.layout.activity_group_setting);
        super.onCreate(savedInstanceState);

        // The status request needs groupId, so readGroupId has already run at the top of onCreate.
        loadSettings(groupId);
    }


    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleText = (TextView) findViewById(R.id.tv_head_title);

        circleNameItem = (JumpVIew) findViewById(R.id.circleName);
        locationItem = (JumpVIew) findViewById(R.id.location);
        introductionItem = (JumpVIew) findViewById(R.id.introduction);
        checkBox = (ImageView) findViewById(R.id.check_box);
    }

    @Override
    protected void initViews() {
        titleText.setText("买手圈设置");
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        circleNameItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);
        introductionItem.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    private void loadSettings(String groupId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupId));
        RequestHelper.get(
                this,
                params,
                ApiEndpoints.getGroupPushStatusPath,
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String obj) {
                        String str = obj;
                        handleResponse(str);
                    }

                    // Failures are ignored, leaving the layout's icon and muted at true.
                    @Override
                    public void onException(ApiException e) {
                    }

                    public void handleResponse(String str) {
                        SettingResponse response =
                                HiGirl.getInstance().getHelper()
                                        .fromJson(str, SettingResponse.class);

                        // A reply without code 0 or without data changes nothing.
                        if (response != null && response.code == 0
                                && response.data != null) {
                            // Only the exact string "0" means notifications on; null or any other
                            // value counts as muted.
                            if ("0".equals(response.data.msgMode)) {
                                checkBox.setImageResource(
                                        R.drawable.icon_group_chat_on);
                                muted = false;
                            } else {
                                checkBox.setImageResource(
                                        R.drawable.icon_group_chat_off);
                                muted = true;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the check box act here; other taps fall through to the default
        // branch.
        switch (v.getId()) {

            case R.id.tv_head_left:
                finish();
                break;

            case R.id.check_box:
                toggleMute();
                break;

            default:
                break;
        }
    }

    private void readGroupId(Intent intent) {
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
        }
    }


    /**
     * Sends the opposite of the current state: muted sends "0", otherwise "1". muted and the icon
     * take the sent state only after the server returns code 0, so a failed or rejected request
     * leaves them unchanged, and two taps before a reply both end on the state they sent.
     */
    private void toggleMute() {
        // Worked example: muted false gives mute true and sends msg_mode "1"; on code 0, muted
        // becomes true and the off icon shows.
        final boolean mute = !muted;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupId));
        if (muted) {
            params.add(new BasicNameValuePair("msg_mode", "0"));
        } else {
            params.add(new BasicNameValuePair("msg_mode", "1"));
        }

        // Sent through getWithLogin, while the status read in loadSettings uses get.
        RequestHelper.getWithLogin(
                this,
                params,
                ApiEndpoints.setGroupPushStatusPath,
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String obj) {
                        String str = obj;
                        handleResponse(str);
                    }

                    @Override
                    public void onException(ApiException e) {
                    }

                    public void handleResponse(String str) {
                        CommonModel model = HiGirl.getInstance().getHelper().fromJson(str, CommonModel.class);
                        // A reply that cannot be parsed is dropped like a failure.
                        if (model == null) {
                            return;
                        }
                        if (model.code == 0) {
                            muted = mute;
                            if (muted) {
                                checkBox.setImageResource(R.drawable.icon_group_chat_off);
                                AppToast.showShortToast("关闭消息免打扰");
                            } else {
                                checkBox.setImageResource(R.drawable.icon_group_chat_on);
                                AppToast.showShortToast("开启消息免打扰");
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 returns the new name under "group_name", which goes into the name row's
        // right text.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("group_name");
            circleNameItem.rightText.setText(result);
        } else if ((requestCode == 102 || requestCode == 103) && resultCode == RESULT_OK) {
            // Requests 102 and 103 reread "group_id" from the returned data and replace groupId.
            readGroupId(data);
        }
    }

    /**
     * Shape of the push-status reply, mapped by JsonField names; only code and data.msg_mode are
     * read.
     */
    class SettingResponse {

        @JsonField(name = "code")
        public int code;

        @JsonField(name = "data")
        public SettingData data;

        class SettingData {

            @JsonField(name = "msg_mode")
            public String msgMode;

        }

    }

}
