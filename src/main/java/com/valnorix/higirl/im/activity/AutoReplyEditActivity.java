/*
 * Lets the user create a new auto-reply or edit an existing one, then submits it to the server.
 * Callers open it through start, which puts an optional item in the intent extra. onCreate reads
 * that item back into replyItem. Whether it is present decides both how initViews fills the form
 * and whether save calls the add or the update endpoint. On a response with code 0 the screen sets
 * RESULT_OK and finishes, so the caller, which started it for a result with request code 1, can
 * reload its list.
 */
package com.valnorix.higirl.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.im.dialog.TimePickerDialog2;
import com.valnorix.higirl.im.model.autoreply.AutoReplyResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.WiperSwitch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AutoReplyEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item being edited, read from the intent extra; null means the screen is adding a new reply.
     */
    private AutoReplyResponse.AutoReplyData.AutoReplyItem replyItem;
    private TextView timeView, tipView;
    private EditText contentEdit;
    private WiperSwitch activateSwitch;
    /**
     * Created on the first tap of the time view and reused afterwards, so its listener is
     * registered only once.
     */
    private TimePickerDialog2 timeDialog;

    /**
     * Opens the screen in add mode: the extra is null, so getSerializableExtra later returns null.
     */
    public static void start(Activity activity) {
        launch(activity, null);
    }

    public static void start(Activity activity, AutoReplyResponse.AutoReplyData.AutoReplyItem item) {
        launch(activity, item);
    }

    /**
     * Both entry points go through here. The result comes back to the calling activity's
     * onActivityResult with request code 1, and AutoReplyManagerActivity reloads on RESULT_OK
     * whatever the code.
     */
    private static void launch(Activity activity, AutoReplyResponse.AutoReplyData.AutoReplyItem item) {
        Intent i = new Intent(activity, AutoReplyEditActivity.class);
        i.putExtra("auto_reply_item", item);
        activity.startActivityForResult(i, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layout and item must be ready before BaseActivity.onCreate builds the views
        setContentView(R.layout.activity_autoreply_edit);
        replyItem = (AutoReplyResponse.AutoReplyData.AutoReplyItem) getIntent().getSerializableExtra("auto_reply_item");
        super.onCreate(savedInstanceState);
        hideSoftInputOutsideEditText();

    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_head_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        tipView = (TextView) findViewById(R.id.tv_tip);
        activateSwitch = (WiperSwitch) findViewById(R.id.ws_activate);

        timeView.setOnClickListener(this);
        findViewById(R.id.tv_over).setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        if (replyItem == null) { //add
            tvTitle.setText("添加自动回复");
            // A new reply starts switched on.
            activateSwitch.setChecked(true);
        } else { //edit
            tvTitle.setText("编辑自动回复");
            if (!TextUtils.isEmpty(replyItem.content)) {
                contentEdit.setText(replyItem.content);
                // Puts the cursor after the prefilled text rather than at the start.
                contentEdit.setSelection(replyItem.content.length());
            }
            // With an empty timeRange the time view keeps the text the layout gives it, and save
            // later sends that text as time_range.
            if (!TextUtils.isEmpty(replyItem.timeRange)) {
                timeView.setText(replyItem.timeRange);
            }
            // Any activate value other than 1, such as 0, leaves the switch off.
            activateSwitch.setChecked(replyItem.activate == 1);
        }

    }

    /**
     * Validates the content, builds the request parameters from the form and sends them; the
     * progress dialog shown here is dismissed in each callback.
     */
    private void save() {
        String content = contentEdit.getText().toString().trim();
        // Content made only of whitespace trims to empty, so nothing is sent and only a toast
        // appears.
        if (TextUtils.isEmpty(content)) {
            AppToast.showShortToast("回复内容不能为空！");
        } else {
            showDialog();
            List<NameValuePair> arrayList = new ArrayList<>();
            arrayList.add(new BasicNameValuePair("content", content));
            arrayList.add(new BasicNameValuePair("time_range", timeView.getText().toString()));
            // The switch state is sent as "1" or "0", matching how initViews reads activate == 1.
            arrayList.add(new BasicNameValuePair("activate", activateSwitch.getCurrentChoose() ? "1" : "0"));
            String api = "im/open_autoreply_add";
            // Update is used only when the edited item carries a reply id; an item with an empty
            // id is submitted as a new reply, without reply_id.
            if (replyItem != null && !TextUtils.isEmpty(replyItem.replyId)) {
                api = "im/open_autoreply_update";
                arrayList.add(new BasicNameValuePair("reply_id", replyItem.replyId));
            }

            RequestHelper.getWithLogin(this, arrayList, api, new ApiCallback<SimpleModel>() {
                @Override
                public void onComplete(SimpleModel obj) {
                    SimpleModel res = obj;
                    handleResult(res);
                }

                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                    AppToast.showShortToastRes(R.string.network_error);
                }

                public void handleResult(SimpleModel res) {
                    dismissDialog();
                    // A null response only closes the dialog. Any other response shows its
                    // message, but only code 0 closes the screen with RESULT_OK, so other codes
                    // leave the form open for another try.
                    if (res != null) {
                        AppToast.showShortToast(res.message);
                        if (res.code == 0) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_over:
                save();
                break;
            case R.id.tv_time:
                if (timeDialog == null) {
                    timeDialog = new TimePickerDialog2(this);
                    timeDialog.setOnTimeSelectedListener(new TimePickerDialog2.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(String time) {
                            timeView.setText(time);
                        }
                    });
                }
                // Prefills the picker from the current text each time it opens, so the reused
                // dialog does not show an earlier choice.
                timeDialog.setTime(timeView.getText().toString());
                timeDialog.show();
                break;
            case R.id.tv_head_left:
                finish();
                break;
        }
    }

}
