/*
 * Shows and submits the merchant certification for one group. It reads the group id from the
 * launching intent and asks the server for the current certification state. It then swaps the form
 * at index 1 of container to match the buyer type that the server returns or that the user picks
 * from a dialog. That form does the real work: the activity hands it the group id on submit and
 * forwards activity results to it. The fetched status is copied into the saved Account and decides
 * whether the page stays editable, and back navigation is blocked while the settle-down preference
 * equals 6.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.photoview.PhotoView;
import com.valnorix.higirl.widget.photoview.PhotoViewAttacher;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBuyerIdentify extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private JumpVIew buyerTypeView;
    private LinearLayout container;
    private TextView btnFinish;
    private PhotoView photoView;
    private Account account;
    private ScaleAnimation zoomInAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 放大动画
    /**
     * Scales around the view's centre down to nothing; the listener set in initViews hides the
     * preview once the shrink ends.
     */
    private ScaleAnimation zoomOutAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 缩小动画

    private String groupId;
    /**
     * Set by each reply, including to null when the body cannot be parsed.
     */
    private CertificationResponse identifyResult;
    /**
     * When true, leaving by back reports RESULT_OK to a caller that used startForResult.
     */
    private boolean resultOk = false;
    /**
     * True when opened from a push or started with key_from_notify; leaving then starts
     * MainActivity instead of simply returning to a caller.
     */
    private boolean fromNotify = false;

    /**
     * Passes fromNotify on, so that ActivityBuyerIndentifySuccess, when it was itself opened from
     * a push, keeps that behaviour on this page too.
     */
    public static void start(Activity context, String groupId, boolean fromNotify) {
        Intent intent = new Intent(context, ActivityBuyerIdentify.class);
        intent.putExtra("key_group_id", groupId);
        intent.putExtra("key_from_notify", fromNotify);
        context.startActivity(intent);
    }

    /**
     * Result variant: it puts no key_from_notify, so onCreate reads false and back navigation may
     * return RESULT_OK under requestCode.
     */
    public static void startForResult(Activity context, String groupId, int requestCode) {
        Intent intent = new Intent(context, ActivityBuyerIdentify.class);
        intent.putExtra("key_group_id", groupId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (null != getIntent()) {
            Intent intent = getIntent();
            // A push intent is recognised by its "from" extra; it carries the group id under
            // "value" and is reported through PushUtil, while in-app starts use the key_ extras.
            fromNotify = intent.hasExtra("from");
            if (fromNotify) {
                groupId = intent.getStringExtra("value");
                PushUtil.onPushClicked(intent);
            } else {
                groupId = getIntent().getStringExtra("key_group_id");
                fromNotify = getIntent().getBooleanExtra("key_from_notify", false);
            }
        }

        // The account is fetched first so that the request callback can store the returned status
        // on it.
        account = HiGirl.getInstance().getAccount();
        setContentView(R.layout.activity_buyer_identify);
        super.onCreate(savedInstanceState);
        // Called last, after the layout is set, because its callback reads container,
        // buyerTypeView and btnFinish.
        requestIdentifyState();
    }

    /**
     * 请求认证信息
     */
    private void requestIdentifyState() {
        // Opens the progress dialog, which both callbacks close first; group_id is the only
        // parameter.
        showDialog();
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("group_id", groupId));
        RequestHelper.getWithLogin(
                this,
                paramList,
                ApiEndpoints.checkGroupCertificationPath,
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        dismissDialog();
                        AppToast.showShortToast("检查商家认证失败");
                    }

                    // An unparsable body or any non-zero code ends with a toast and leaves the
                    // current form untouched. Otherwise the status is persisted on the account,
                    // the form is chosen from buyerType, and the new form is then filled with the
                    // reply.
                    public void handleResponse(String result) {
                        dismissDialog();
                        identifyResult = HiGirl.getInstance().getHelper()
                                .parse(result, CertificationResponse.class);
                        if (null == identifyResult || (0 != identifyResult.code)) {
                            AppToast.showShortToast("检查商家认证失败");
                            return;
                        }

                        account.buyerIdentifyState = identifyResult.data.status;
                        account.saveToPreference();

                        updateBuyerType(identifyResult);
                        // Read back after updateBuyerType, so the freshly added form receives the
                        // data and the removed one does not.
                        IdentifyView identifyView = (IdentifyView) container.getChildAt(1);
                        identifyView.showCertification(identifyResult);

                        // Status 1 and status 3 lock the page: the finish button is hidden and the
                        // type selector stops taking clicks, and only status 1 also shows the
                        // pending-review alert. Status 2 shows the server's own message and leaves
                        // the page editable.
                        if (identifyResult.data.status == 1 || identifyResult.data.status == 3) {
                            if (identifyResult.data.status == 1) {
                                showAlert("商家认证已提交审核不能修改，HIGO会在2-3个工作日内短信通知您审核结果");
                            }
                            btnFinish.setVisibility(View.GONE);
                            buyerTypeView.setClickable(false);
                            // A settle-down value of 6 moves on to 7 here, which also lifts the
                            // back block that handleBack and onBackPressed apply at 6.
                            if (AppPrefs.getSettleDown() == 6) {
                                AppPrefs.setSettleDown(7);
                            }
                        } else if (identifyResult.data.status == 2) {
                            showAlert(identifyResult.data.message);
                        }
                    }
                });
    }

    /**
     * An empty type maps to the overseas person form, and "1" to "4" each install their own form;
     * any other value keeps the current form and label. Each swap relies on container holding
     * exactly two children. With [first child, old form], removeViewAt(1) leaves one child and
     * addView appends the new form back at index 1.
     */
    private void updateBuyerType(CertificationResponse response) {
        if (TextUtils.isEmpty(response.data.buyerType)) {
            // no type given, fall back to overseas person
            buyerTypeView.setRightText("海外个人");
            container.removeViewAt(1);
            container.addView(new ViewIdentifyOverSeasPerson(ActivityBuyerIdentify.this));
            return;
        }

        if ("1".equals(response.data.buyerType)) {
            buyerTypeView.setRightText("海外个人商家");
            container.removeViewAt(1);
            container.addView(new ViewIdentifyOverSeasPerson(ActivityBuyerIdentify.this));
        } else if ("2".equals(response.data.buyerType)) {
            buyerTypeView.setRightText("海外公司");
            container.removeViewAt(1);
            container.addView(new ViewIdentifyOverSeasOffice(ActivityBuyerIdentify.this));
        } else if ("3".equals(response.data.buyerType)) {
            buyerTypeView.setRightText("国内保税区");
            container.removeViewAt(1);
            container.addView(new ViewIdentifyNativeBondedArea(ActivityBuyerIdentify.this));
        } else if ("4".equals(response.data.buyerType)) {
            buyerTypeView.setRightText("国内公司");
            container.removeViewAt(1);
            container.addView(new ViewIdentifyNativeOffice(ActivityBuyerIdentify.this));
        }
    }

    /**
     * Uses an empty title and a click handler that does nothing, so the alert only informs.
     */
    private void showAlert(String content) {
        AlertDialogs.showAlert("", content, this, new AlertDialogs.AlertClickListener() {

            @Override
            public void onAlertDlgClicked(boolean okClicked) {
            }
        }, false);
    }

    @Override
    protected void getViews() {
        ivBack = (ImageView) findViewById(R.id.tv_head_left);
        tvTitle = (TextView) findViewById(R.id.tv_head_title);
        btnFinish = (TextView) findViewById(R.id.finish);
        photoView = (PhotoView) findViewById(R.id.zoomImageView);
        buyerTypeView = (JumpVIew) findViewById(R.id.typeBtn);
        buyerTypeView.setRightTextColor(R.color.common_999999);
        container = (LinearLayout) findViewById(R.id.container);
    }

    @Override
    protected void initViews() {
        tvTitle.setText("商家认证");
        // Only zoomOutAnim gets a listener, and it hides the preview when the shrink ends, so the
        // view stays visible while the animation plays.
        zoomInAnim.setDuration(300);
        zoomOutAnim.setDuration(300);
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏图片
                photoView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        photoView.setOnPhotoTapListener(this);
        buyerTypeView.setOnClickListener(this);
    }

    /**
     * Header back button. It does nothing while settle-down equals 6. Otherwise it starts
     * MainActivity when opened from a push, or it finishes, setting RESULT_OK first if resultOk is
     * true.
     */
    private void handleBack() {
        if (AppPrefs.getSettleDown() == 6) {
            return;
        }
        
        if (!fromNotify) {
            if (resultOk) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open photo preview is closed and the press is used up. Only a later press leaves the
        // page, under the same settle-down and push rules as handleBack.
        if (photoView.getVisibility() == View.VISIBLE) {
            hidePhoto();
        } else {
            if (AppPrefs.getSettleDown() == 6) {
                return;
            }
            
            if (fromNotify) {
                // 如果是点击推送进来，这里要再把Activity创建出来
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else if (resultOk) {
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                handleBack();
                break;
            case R.id.finish:
                // 处理“完成”按钮点击事件
                IdentifyView identifyView = (IdentifyView) container.getChildAt(1);
                identifyView.submit(groupId);
                break;
            case R.id.typeBtn:
                showTypeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Type picker built on a plain AlertDialog, with the custom layout set on its window after
     * show(). Each choice replaces the form with a new instance, so anything typed into the old
     * form is dropped. Cancel falls through to default and only dismisses.
     */
    private void showTypeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_buyer_types, null);
        window.setContentView(view);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.overseas_person:
                        buyerTypeView.setRightText("海外个人买手");
                        container.removeViewAt(1);
                        container.addView(new ViewIdentifyOverSeasPerson(ActivityBuyerIdentify.this));
                        break;
                    case R.id.overseas_office:
                        buyerTypeView.setRightText("海外公司");
                        container.removeViewAt(1);
                        container.addView(new ViewIdentifyOverSeasOffice(ActivityBuyerIdentify.this));
                        break;
                    case R.id.native_bonded_area:
                        buyerTypeView.setRightText("国内保税区");
                        container.removeViewAt(1);
                        container.addView(new ViewIdentifyNativeBondedArea(ActivityBuyerIdentify.this));
                        break;
                    case R.id.native_office:
                        buyerTypeView.setRightText("国内公司");
                        container.removeViewAt(1);
                        container.addView(new ViewIdentifyNativeOffice(ActivityBuyerIdentify.this));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        view.findViewById(R.id.overseas_person).setOnClickListener(listener);
        view.findViewById(R.id.overseas_office).setOnClickListener(listener);
        view.findViewById(R.id.native_bonded_area).setOnClickListener(listener);
        view.findViewById(R.id.native_office).setOnClickListener(listener);
        view.findViewById(R.id.cancel).setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the current form whatever the requestCode, and the form
        // decides what to do with it.
        IdentifyView identifyView = (IdentifyView) container.getChildAt(1);
        identifyView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tapping the open preview closes it, the same as pressing back.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (photoView.getVisibility() == View.VISIBLE) {
            hidePhoto();
        }
    }

    private void hidePhoto() {
        // Stops any running animation first, so a repeated tap restarts the shrink instead of
        // overlapping it.
        photoView.clearAnimation();
        photoView.startAnimation(zoomOutAnim);
    }
}
