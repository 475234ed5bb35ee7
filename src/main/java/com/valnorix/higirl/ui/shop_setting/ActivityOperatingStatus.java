/*
 * Shows the shop's operating status and lets the user suspend or resume it. loadOperatingStatus
 * fetches the state into statusModel. updateStatusView turns that state into the image,
 * description and action button, then posts an OperatingStatusEvent on the default EventBus. The
 * button opens a confirmation whose action depends on the current out_business_status, and a
 * confirmed change runs suspendOperating or resumeOperating. On success both of these reload the
 * status, so the screen and the event follow the server's answer rather than a local guess. Each
 * request shows a progress dialog that every callback path dismisses.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.background.model.settings.GetOperatingStatusModel;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 营业状态
 */
public class ActivityOperatingStatus extends BaseActivity implements View.OnClickListener{

    // 图片
    private ImageView statusImage;

    // 按钮
    private TextView actionButton;

    // 描述
    private TextView descText;

    // 描述时间的
    private TextView timeText;

    // 数据
    private GetOperatingStatusModel statusModel;

    private HomeIndexShopBaseModel shopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the cached group info is read before super.onCreate, so both are
        // in place before the base class's setup runs; the status request starts only after that
        // setup has returned.
        this.setContentView(R.layout.activity_operating_status);

        shopModel = GroupInfoCache.loadGroupInfo();

        super.onCreate(savedInstanceState);

        loadOperatingStatus();
    }

    @Override
    protected void getViews() {
        statusImage = (ImageView) this.findViewById(R.id.image);
        actionButton = (TextView) this.findViewById(R.id.button);
        descText = (TextView) this.findViewById(R.id.desc);
        timeText = (TextView) this.findViewById(R.id.desc_time);
    }

    @Override
    protected void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_head_title);
        textView.setText("营业状态");
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;

            // The button acts only once a status with data has been loaded. Its meaning comes from
            // out_business_status: "1" offers suspension and "0" offers resumption. Any other
            // value does nothing, and a missing status or data shows a failure toast instead.
            case R.id.button:
                if(statusModel != null && statusModel.data != null){
                    if("1".equals(statusModel.data.out_business_status)){

                        AlertDialogs.showAlert("", "您确定暂停营业吗？确定后立即生效", ActivityOperatingStatus.this, new AlertDialogs.AlertClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean isOk) {
                                // The confirmation can come back after the user has left the
                                // screen, so the request is sent only while the activity is not
                                // finishing; cancelling sends nothing.
                                if (isOk && !ActivityOperatingStatus.this.isFinishing()) {
                                    suspendOperating();
                                }
                            }
                        });
                    }else if("0".equals(statusModel.data.out_business_status)){

                        AlertDialogs.showAlert("", "您确定恢复营业吗？确定后立即生效", ActivityOperatingStatus.this, new AlertDialogs.AlertClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean isOk) {
                                // Same guard as the suspend branch, here leading to
                                // resumeOperating.
                                if (isOk && !ActivityOperatingStatus.this.isFinishing()) {
                                    resumeOperating();
                                }
                            }
                        });
                    }
                }else{
                    AppToast.showShortToast("获取营业状态失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按营业状态更新按钮、图片和说明
     */
    private void updateStatusView() {
        // Does nothing until a status with data is present. Each time one arrives the button is
        // re-enabled, the views are set by status, and the event carrying out_business_status_text
        // is posted, even when the status is neither "1" nor "0" and the views are left unchanged.
        if(statusModel != null && statusModel.data != null){
            actionButton.setEnabled(true);
                // Status "1" means open: the button offers to suspend, the open image and the
                // server message are shown as they are, and the time line is hidden.
                if("1".equals(statusModel.data.out_business_status)){
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("暂停营业");
                    statusImage.setImageResource(R.drawable.operating_open);
                    descText.setText(statusModel.data.out_business_message);
                    timeText.setVisibility(View.GONE);
                }else if("0".equals(statusModel.data.out_business_status)){
                    // Status "0" means closed, and can_resume_business decides whether the user
                    // may reopen. With "1" the resume button is visible; with "0" it is hidden and
                    // the message is prefixed as a closure note. Any other value leaves the views
                    // as they were.
                    if("1".equals(statusModel.data.can_resume_business)){
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText("恢复营业");
                        statusImage.setImageResource(R.drawable.operating_close);
                        descText.setText(statusModel.data.out_business_message);
                    }else if ("0".equals(statusModel.data.can_resume_business)){
                        actionButton.setVisibility(View.GONE);
                        actionButton.setText("恢复营业");
                        statusImage.setImageResource(R.drawable.operating_close);
                        descText.setText("停业说明:"+ statusModel.data.out_business_message);
                    }
                }
                //发送消息
                EventBus.getDefault().post(new OperatingStatusEvent(statusModel.data.out_business_status_text));
        }
    }

    /**
     * 请求营业状态
     */
    private void loadOperatingStatus() {
        // Shows the progress dialog; both handleResponse and onException dismiss it.
        this.showDialog();
        RequestHelper.getWithLogin(this, new ArrayList<NameValuePair>(), "shop/getOutBusinessInfo", new ApiCallback<String>() {

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "获取营业状态失败");
                ActivityOperatingStatus.this.dismissDialog();
            }

            public void handleResponse(String content) {
                ActivityOperatingStatus.this.dismissDialog();
                if (!TextUtils.isEmpty(content)) {
                    // statusModel is replaced by whatever parses, even a reply with a non-zero
                    // code, but the view is redrawn only when code is 0. An empty body, an
                    // unparsable body or a non-zero code ends in a toast, which uses the server's
                    // message when there is one.
                    statusModel = HiGirl.getInstance().getHelper().fromJson(content, GetOperatingStatusModel.class);
                    if(statusModel != null){
                        if(statusModel.code == 0){
                            updateStatusView();
                        }else{
                            if(!TextUtils.isEmpty(statusModel.message)){
                                AppToast.showShortToast(statusModel.message);
                            }else{
                                AppToast.showShortToast("获取营业状态失败");
                            }
                        }
                    }else {
                        AppToast.showShortToast("获取营业状态失败");
                    }
                } else {
                    AppToast.showShortToast("获取营业状态失败");
                }
            }
        });

    }

    /**
     * 恢复营业
     */
    private void resumeOperating() {
        // Sends the resume request with an empty parameter list and the same progress-dialog
        // handling as the status fetch.
        this.showDialog();
        RequestHelper.postWithLogin(this, new ArrayList<NameValuePair>(), "Account/RestartShop", new ApiCallback<String>() {

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "获取营业状态失败");
                ActivityOperatingStatus.this.dismissDialog();
            }

            public void handleResponse(String content) {
                ActivityOperatingStatus.this.dismissDialog();
                if (!TextUtils.isEmpty(content)) {
                    CommonModel model = HiGirl.getInstance().getHelper().fromJson(content, CommonModel.class);
                    if(model != null){
                        // On code 0 the status is fetched again instead of being flipped locally,
                        // so the button, image and event reflect the server; the server config is
                        // also requested again. Other outcomes show the server message or a fixed
                        // failure text and keep the current view.
                        if(model.code == 0){
                            loadOperatingStatus();
                            HiGirl.getInstance().requestServerConfig();
                        }else{
                            if(!TextUtils.isEmpty(model.message)){
                                AppToast.showShortToast(model.message);
                            }else{
                                AppToast.showShortToast("设置营业状态失败");
                            }
                        }
                    }else {
                        AppToast.showShortToast("设置营业状态失败");
                    }
                } else {
                    AppToast.showShortToast("设置营业状态失败");
                }
            }
        });
    }

    /**
     * 暂停营业
     */
    private void suspendOperating() {
        // Mirrors resumeOperating against the closeShop endpoint, with identical response
        // handling.
        this.showDialog();
        RequestHelper.postWithLogin(this, new ArrayList<NameValuePair>(), "Account/closeShop", new ApiCallback<String>() {

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "设置营业状态失败");
                ActivityOperatingStatus.this.dismissDialog();
            }

            public void handleResponse(String content) {
                ActivityOperatingStatus.this.dismissDialog();
                if (!TextUtils.isEmpty(content)) {
                    CommonModel model = HiGirl.getInstance().getHelper().fromJson(content, CommonModel.class);
                    if(model != null){
                        if(model.code == 0){
                            loadOperatingStatus();
                            HiGirl.getInstance().requestServerConfig();
                        }else{
                            if(!TextUtils.isEmpty(model.message)){
                                AppToast.showShortToast(model.message);
                            }else{
                                AppToast.showShortToast("设置营业状态失败");
                            }
                        }
                    }else {
                        AppToast.showShortToast("设置营业状态失败");
                    }
                } else {
                    AppToast.showShortToast("设置营业状态失败");
                }
            }
        });
    }


    /**
     * Posted by updateStatusView with out_business_status_text for subscribers of the default
     * EventBus. Being a non-static inner class, each instance also holds a reference to the
     * activity that created it.
     */
    public class OperatingStatusEvent{
        public final String statusText;

        public OperatingStatusEvent(String statusText) {
            this.statusText = statusText;
        }

    }
}
