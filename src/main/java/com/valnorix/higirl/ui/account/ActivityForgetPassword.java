/*
 * Runs the password reset screen: the user requests an SMS code for a phone number, enters it with
 * a new password twice, and submits. Requesting a code starts a 60-second countdown on the code
 * button; a failed code request or any reset reply cancels it. A successful reset stores the
 * returned account info, registers the push token, opens the main screen, and loads the address
 * list to save the default address. The activity finishes only when that address request returns
 * or fails.
 */
package com.valnorix.higirl.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.AppToast;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityForgetPassword extends BaseActivity implements View.OnClickListener {

    /**
     * Fetched once in onCreate; the reset reply's account info is written into it and persisted.
     */
    private Account account;
    private EditText captchaEditText;
    private EditText passwordEditText;
    private EditText phoneEditText;
    private EditText confirmPasswordEditText;
    /**
     * Set to null when the back button is pressed, which is why startCountDown and cancelCountDown
     * check it.
     */
    private CountDownTimer countDownTimer;
    private TextView captchaButton;
    private TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = HiGirl.getInstance().getAccount();
        bindContentViews();
        bindListeners();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindContentViews() {
        hideSoftInputOutsideEditText();
        setContentView(R.layout.activity_modify_pwd);
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.find_myaccount);
        phoneEditText = (EditText) findViewById(R.id.phone);
        // Prefilled from the phone extra passed by the caller.
        phoneEditText.setText(getIntent().getStringExtra("phone"));
        captchaEditText = (EditText) findViewById(R.id.captcha);
        captchaButton = (TextView) findViewById(R.id.tv_get_captha);
        passwordEditText = (EditText) findViewById(R.id.newpwd);
        confirmPasswordEditText = (EditText) findViewById(R.id.reviewPwd);
        nextButton = (TextView) findViewById(R.id.bn_next);

        // Runs for 60 s and ticks every second. onTick shows whole seconds left (42,700 ms
        // remaining shows 42) and clears the button background until onFinish restores it.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String text = String.format(getString(R.string.authcode_shengyu),
                        millisUntilFinished / 1000);
                captchaButton.setText(text);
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

    /**
     * Checks run in this order, and only the first failure is shown: empty phone, empty password,
     * empty code, password shorter than six characters, then confirmation mismatch. Phone and code
     * are trimmed but the passwords are not, so a 5-character password is rejected as too short
     * even when both fields match.
     */
    private void submitReset() {
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String mobile = phoneEditText.getText().toString().trim();
        String captcha = captchaEditText.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            AppToast.showShortToastRes(R.string.register_mobile_error);
        } else if (TextUtils.isEmpty(password)) {
            AppToast.showShortToastRes(R.string.register_password_empty);
        } else if (TextUtils.isEmpty(captcha)) {
            AppToast.showShortToastRes(R.string.authcode_empty);
        } else if (password.length() < 6) {
            AppToast.showShortToastRes(R.string.register_password_short);
        } else if (!password.equals(confirmPassword)) {
            AppToast.showShortToast("两次输入的不一致");
        } else {
            // The progress dialog is dismissed in both callbacks below.
            showDialog();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("verifycode", captcha));

            RequestHelper.get(this, params, ApiEndpoints.resetPasswordPath, new ApiCallback<AccountInfoModel>() {
                @Override
                public void onComplete(AccountInfoModel o) {
                    handleResponse(o);
                }

                public void handleResponse(AccountInfoModel model) {
                    dismissDialog();
                    // Any reply, success or not, stops the countdown and re-enables the code
                    // button.
                    cancelCountDown();
                    if (model != null) {
                        // Code 0 means success; any other code shows the server's message.
                        if (model.code == 0) {
                            account.setAccountInfo(model);
                            account.saveToPreference();
                            // Both follow-up requests come after the new account info is stored,
                            // and each reads the account token from HiGirl before sending.
                            registerPush();
                            loadAddressList();
                            HiGirl.getInstance().resetFlags();

                           // Opens the main screen with type home; this activity stays open until
                           // the address request ends.
                           Intent intent = new Intent(ActivityForgetPassword.this, MainActivity.class);
                           intent.putExtra("type", "home");
                           startActivity(intent);

                            HiGirl.getInstance().resetFlags();
                        } else {
                            AppToast.showShortToast(model.message);
                        }
                    } else {
                        // A null reply is reported as a reset failure.
                        AppToast.showShortToast("重置密码失败");
                    }
                }

                @Override
                public void onException(ApiException exception) {
                    dismissDialog();
                    AppToast.showError(exception, "重置密码失败");
                }
            });
        }
    }

    private void registerPush() {
        // When the device-token path is outside the whitelist and no token is stored, the login
        // screen opens and no request is sent.
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.updateDeviceTokenPath) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity((Context) this);
        } else {
            String deviceToken = XGPushConfig.getToken(this);
            // An empty push token sends nothing, and the reply to the update is ignored either
            // way.
            if (!TextUtils.isEmpty(deviceToken)) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("xinge_token", deviceToken));
                RequestHelper.getWithLogin(ActivityForgetPassword.this, DeviceParamsHelper.addDeviceParams(nameValuePairs), ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {
                    @Override
                    public void onComplete(String o) {
                        handleToken(o);
                    }

                    public void handleToken(String token) {
                    }

                    @Override
                    public void onException(ApiException exception) {
                    }
                });
            }
        }
    }

    private void loadAddressList() {
        // Same login guard as in registerPush; in that branch the activity is not finished.
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.addressListPath) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity((Context) this);
        } else {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Requests only the first page of 30 addresses.
            nameValuePairs.add(new BasicNameValuePair("p", "1"));
            nameValuePairs.add(new BasicNameValuePair("size", "30"));
            RequestHelper.getWithLogin(this, nameValuePairs, ApiEndpoints.addressListPath,
                    new ApiCallback<AddressListResponse>() {
                        @Override
                        public void onComplete(AddressListResponse o) {
                            handleAddressList(o);
                        }

                        public void handleAddressList(AddressListResponse addressListResponse) {
                            if (addressListResponse != null) {
                                if (addressListResponse.code == 0) {
                                    // Each item is compared against defaultAddressId and only a
                                    // match is stored, so no default is saved if it is not among
                                    // the first 30.
                                    if (addressListResponse.data.list.size() != 0) {
                                        for (int i = 0; i < addressListResponse.data.list.size(); i++) {
                                            saveDefaultAddress(addressListResponse.data.list.get(i), addressListResponse.data.defaultAddressId);
                                        }
                                    }
                                } else {
                                    AppToast.showShortToast(addressListResponse.message);
                                }
                            }
                            // -1 is Activity.RESULT_OK; success, an error code and a null reply
                            // all end the screen the same way.
                            setResult(-1);
                            finish();
                        }

                        @Override
                        public void onException(ApiException exception) {
                            AppToast.showError(exception, "获取地址列表失败");
                            // A failed address request still finishes with RESULT_OK after the
                            // error toast.
                            setResult(-1);
                            finish();
                        }
                    });
        }
    }

    private void saveDefaultAddress(AddressItem addressItem, String defaultId) {
        // The serialized default address is stored under Account.kDefaultAddress; with duplicate
        // ids, the last match wins.
        if (addressItem.addressId.equals(defaultId)) {
            AppPrefs.saveString(Account.kDefaultAddress, HiGirl.getInstance().getHelper().serialize(addressItem));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_captha:
                requestCaptcha();
                break;
            case R.id.tv_head_left:
                // The timer is cancelled before finishing so its ticks stop touching the button
                // after the screen closes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                finish();
                break;
            case R.id.bn_next:
                submitReset();
                break;
        }
    }

    private void requestCaptcha() {
        String phone = phoneEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            // The countdown starts before the request so the button is disabled at once; a failed
            // request cancels it.
            startCountDown();
            sendVerifyCode(phone);
        } else {
            AppToast.showShortToast(getResources().getString(R.string.register_mobile_error));
        }
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            // Disabled for the whole countdown so repeated taps cannot restart the timer.
            captchaButton.setEnabled(false);
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Cancelling does not call onFinish, so the button is reset here directly.
            resetCaptchaButton();
        }
    }

    private void resetCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setText(getString(R.string.get_authcode));
        captchaButton.setBackgroundResource(R.drawable.gray_stroke_bg);
    }

    private void sendVerifyCode(String phone) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mobile", phone));
        nameValuePairs.add(new BasicNameValuePair("source", "reset_password"));
        RequestHelper.get(this, nameValuePairs, ApiEndpoints.shopSmsCodePath, new ApiCallback<CommonModel>() {
            @Override
            public void onComplete(CommonModel o) {
                handleCaptchaResponse(o);
            }

            public void handleCaptchaResponse(CommonModel commonModel) {
                // Only a non-zero code cancels the countdown and shows the message; on success the
                // countdown runs until it expires.
                if (commonModel.code != 0) {
                    cancelCountDown();
                    AppToast.showShortToast(commonModel.message);
                }
            }

            @Override
            public void onException(ApiException exception) {
                cancelCountDown();
                AppToast.showError(exception, "获取验证码失败");
            }
        });
    }
}
