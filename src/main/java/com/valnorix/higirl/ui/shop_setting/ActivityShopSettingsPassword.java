/*
 * Resets the password from a phone number, an SMS code and a repeated new password, then adopts
 * the account data that the reset returns. The code button sends an SMS request and starts a
 * 60-second countdown that keeps the button disabled; a failed send, or any reset response, stops
 * the countdown early. A successful reset saves the account, registers the push token and loads
 * addresses, then opens MainActivity. The address callback is what finally closes this screen with
 * RESULT_OK.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.AccountInfoModel;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.ui.account.AddressItem;
import com.valnorix.higirl.ui.account.AddressListResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.AppToast;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityShopSettingsPassword extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText captchaEdit;
    private TextView captchaButton;
    private EditText newPwdEdit;
    private EditText reviewPwdEdit;
    private TextView nextButton;
    /**
     * Created in bindViews and set to null when leaving through the back button; stopCountDown
     * checks for that null.
     */
    private CountDownTimer countDownTimer;
    /**
     * The shared account object; a successful reset overwrites its info and saves it.
     */
    private Account account;
    private JsonParser parser = new JsonParser();

    /**
     * Launcher needing no extras, since the user types every field on this screen.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityShopSettingsPassword.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = HiGirl.getInstance().getAccount();
        bindViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void bindViews() {
        hideSoftInputOutsideEditText();
        // The layout is set here rather than in onCreate, so every findViewById below depends on
        // this line running first.
        setContentView(R.layout.activity_modify_pwd);
        ((TextView) findViewById(R.id.tv_head_title)).setText("设置密码");
        phoneEdit = (EditText) findViewById(R.id.phone);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        captchaButton = (TextView) findViewById(R.id.tv_get_captha);
        newPwdEdit = (EditText) findViewById(R.id.newpwd);
        reviewPwdEdit = (EditText) findViewById(R.id.reviewPwd);
        nextButton = (TextView) findViewById(R.id.bn_next);
        countDownTimer = new CountDownTimer(60 * 1 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, by integer division: 45,300 ms shows 45, so the label never
                // rounds up.
                captchaButton.setText(String.format(getString(R.string.authcode_shengyu), millisUntilFinished / 1000));
                // The background is removed while counting; resetCaptchaButton restores the stroke
                // background.
                captchaButton.setBackgroundResource(0);
            }

            @Override
            public void onFinish() {
                resetCaptchaButton();
            }
        };
    }

    private void bindListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void submitReset() {
        // Passwords are taken untrimmed, so spaces count toward the length; phone and code are
        // trimmed.
        final String pwd = newPwdEdit.getText().toString();
        final String rePwd = reviewPwdEdit.getText().toString();
        String phone = phoneEdit.getText().toString().trim();
        String captcha = captchaEdit.getText().toString().trim();

        // The checks run in this order and stop at the first failure: phone, password, code,
        // length, then match.
        if (TextUtils.isEmpty(phone)) {
            AppToast.showShortToastRes(R.string.register_mobile_error);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            AppToast.showShortToastRes(R.string.register_password_empty);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            AppToast.showShortToastRes(R.string.authcode_empty);
            return;
        }

        // Minimum of six characters: "abc12" (5) is rejected and "abc123" passes.
        if (pwd.length() < 6) {
            AppToast.showShortToastRes(R.string.register_password_short);
            return;
        }
        if (!pwd.equals(rePwd)) {
            AppToast.showShortToast("两次输入的不一致");
            return;
        }

        showDialog();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", phone));
        params.add(new BasicNameValuePair("password", pwd));
        params.add(new BasicNameValuePair("verifycode", captcha));

        // Uses plain get, unlike the SMS, push and address requests, which use getWithLogin.
        RequestHelper.get(this, params, ApiEndpoints.resetPasswordPath, new ApiCallback<String>() {

            @Override
            public void onComplete(String object) {
                handleResponse(object);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showError(e, "重置密码失败");
            }

            public void handleResponse(String result) {
                dismissDialog();
                // Any response ends the countdown and re-enables the code button, whether or not
                // the reset succeeded.
                stopCountDown();
                AccountInfoModel accountInfoModel = HiGirl.getInstance().getHelper().fromJson(result, AccountInfoModel.class);
                if (accountInfoModel != null) {
                    if (accountInfoModel.code == 0) {
                        // The response's account info replaces the cached account before the
                        // follow-up requests, which read its token.
                        account.setAccountInfo(accountInfoModel);
                        account.saveToPreference();
                        registerPush();
                        // loadAddresses finishes this activity, in both its success and error
                        // callbacks.
                        loadAddresses();
                        HiGirl.getInstance().resetFlags();
                        Intent intent = new Intent(ActivityShopSettingsPassword.this, MainActivity.class);
                        intent.putExtra("type", "home");
                        startActivity(intent);
                        HiGirl.getInstance().resetFlags();
                    } else {
                        AppToast.showShortToast(accountInfoModel.message);
                    }
                } else {
                    // A body that does not parse into a model is shown to the user as raw text.
                    AppToast.showShortToast(result);
                }
            }
        });
    }


    private void registerPush() {
        // For a path outside the whitelist with no token, the user is sent to login and no device
        // token is posted.
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.updateDeviceTokenPath)
                && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity(this);
        } else {
            String token = XGPushConfig.getToken(this);
            // Nothing is sent when the push service has no token yet; the response is ignored
            // either way.
            if (!TextUtils.isEmpty(token)) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params = DeviceParamsHelper.addDeviceParams(params);
                params.add(new BasicNameValuePair("xinge_token", token));
                RequestHelper.getWithLogin(this, params, ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {
                    @Override
                    public void onComplete(String obj) {
                        handleResponse(obj);
                    }

                    @Override
                    public void onException(ApiException e) {
                    }

                    public void handleResponse(String result) {
                    }
                });
            }
        }
    }

    private void loadAddresses() {
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.addressListPath)
                && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            // In this branch no request is made, so nothing here finishes this screen.
            HiGirl.getInstance().startLoginActivity(this);
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the first page of 30 addresses is fetched, so a default address beyond that
            // page is not found.
            params.add(new BasicNameValuePair("p", "1"));
            params.add(new BasicNameValuePair("size", "30"));
            RequestHelper.getWithLogin(this, params, ApiEndpoints.addressListPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String obj) {
                    handleResponse(obj);
                }

                @Override
                public void onException(ApiException e) {
                    AppToast.showError(e, "获取地址列表失败");
                    setResult(RESULT_OK);
                    finish();
                }

                public void handleResponse(String result) {
                    AddressListResponse response = HiGirl.getInstance().getHelper().fromJson(result, AddressListResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Each item is checked against defaultAddressId, and the matching item
                            // becomes the account's default; if none matches, no default is set.
                            if (response.data.list.size() != 0)
                                for (int i = 0; i < response.data.list.size(); i++) {
                                    saveAddress(response.data.list.get(i), response.data.defaultAddressId);
                                }
                        } else {
                            AppToast.showShortToast(response.message);
                        }
                    }
                    // Reached after every response, parsed or not, so the screen closes once the
                    // list request completes.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void saveAddress(AddressItem item, String id) {
        // A null default id never matches here, because equals is called on the item's own id.
        if (item.addressId.equals(id)) {
            HiGirl.getInstance().getAccount().setDefaultAddress(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_captha:
                requestCaptcha();

                break;
            case R.id.tv_head_left:
                // Cancelled and dropped so that no tick touches the button after finishing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                finish();
                break;
            case R.id.bn_next:
                submitReset();
                break;
            default:
                break;
        }
    }


    private void requestCaptcha() {
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AppToast.showShortToast(getResources().getString(R.string.register_mobile_error));
            return;
        }

        // The countdown starts before the send, so the button is disabled at once; sendCaptcha
        // undoes this if the send fails.
        startCountDown();
        sendCaptcha(phone);
    }

    private void startCountDown() {
        // Disabled for the full countdown to block repeat requests; onFinish or stopCountDown
        // enables it again.
        captchaButton.setEnabled(false);
        countDownTimer.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resetCaptchaButton();
    }

    private void resetCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setText(getString(R.string.get_authcode));
        captchaButton.setBackgroundResource(R.drawable.gray_stroke_bg);
    }

    private void sendCaptcha(final String phone) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", phone));
        params.add(new BasicNameValuePair("source", "reset_password"));

        RequestHelper.getWithLogin(this, params, ApiEndpoints.shopSmsCodePath, new ApiCallback<String>() {
            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                stopCountDown();
                AppToast.showError(e, "获取验证码失败");
            }

            public void handleResponse(String result) {
                CommonModel model = HiGirl.getInstance().getHelper().fromJson(result, CommonModel.class);
                // Code 0 leaves the countdown running; any other code stops it so the user can ask
                // again at once.
                if (model.code != 0) {
                    stopCountDown();
                    AppToast.showShortToast(model.message);
                }
            }
        });
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }
}
