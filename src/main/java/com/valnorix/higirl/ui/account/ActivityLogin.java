/*
 * Signs a user in by phone number and password, then decides where to go next. login checks both
 * fields and sends them to the login endpoint. On a zero result code it stores the returned
 * account info, resets the chat session, loads free groups, registers the push token and resolves
 * the mls user id. checkMlsAccount and navigateAfterLogin open the main screen only when an mls id
 * is known; otherwise the token is cleared and the user stays here. Tapping the avatar either
 * opens a debug screen or counts toward turning debug mode on.
 */
package com.valnorix.higirl.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import com.valnorix.higirl.background.chat.SessionManager;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.AccountInfoModel;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.account.register.ActivityRegister;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.DebugActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.main.fastlist.PropertyBean;
import com.valnorix.higirl.ui.shop_setting.ActivityNetworkSetting;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.PreferenceUtil;
import com.valnorix.higirl.widget.views.CustomImageView;
import com.valnorix.util.Logger;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {

    private CustomImageView avatarView;

    private EditText phoneEdit;

    private EditText passwordEdit;

    private TextView loginButton;

    private TextView registerButton;

    private TextView forgetPwdButton;

    private Account account;

    /**
     * Avatar taps counted in the current five-second window; reset to zero when a tap comes after
     * the window ends.
     */
    private int debugTapCount = 0;

    /**
     * Time in milliseconds of the window's first tap; it is set only while the count is zero.
     */
    private long lastDebugTapTime = 0;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideSoftInputOutsideEditText();

        setContentView(R.layout.activity_login);
        account = HiGirl.getInstance().getAccount();
        handler = new Handler();
        super.onCreate(savedInstanceState);

        // Clears every key PropertyBean holds in mSp each time this screen is created.
        PropertyBean.clearAllKeys(mSp);
        addActivity(this);
    }

    @Override
    protected void getViews() {
        avatarView = (CustomImageView) findViewById(R.id.avatar);
        phoneEdit = (EditText) findViewById(R.id.phoneNumber);
        passwordEdit = (EditText) findViewById(R.id.passWord);
        loginButton = (TextView) findViewById(R.id.login);
        registerButton = (TextView) findViewById(R.id.register);
        forgetPwdButton = (TextView) findViewById(R.id.forgetPwd);
    }

    @Override
    protected void initViews() {
        // getMobile returns an empty string rather than null, so this check always passes and a
        // missing mobile leaves the field empty with the cursor at 0.
        String mobile = getMobile();
        if (mobile != null) {
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(mobile.length());
        }

        // Only with logging enabled, the device's ANDROID_ID is logged. String.valueOf turns a
        // null id into the text null. If the id equals the fixed value below, both fields are
        // prefilled with fixed credentials.
        if (Logger.enabled) {
            String androidID = String.valueOf(Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID));
            Logger.logDebugTagged("show", androidID);
            if ("0000000000000000".equals(androidID)) {
                phoneEdit.setText("13800000000");
                passwordEdit.setText("TEST_PASSWORD");
            }
        }
    }

    @Override
    protected void setListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.change_host).setOnClickListener(this);
        // Returning false leaves long presses unconsumed, so nothing extra happens here on a long
        // press.
        loginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Gives callers a non-null value so they can call length() on it directly.
     */
    private String getMobile() {
        String mobile = account.account_mobile;
        return mobile == null ? "" : mobile;
    }

    @Override
    public void onDestroy() {
        // Pairs with addActivity in onCreate, so this screen is removed when it is destroyed.
        removeActivity(this);
        super.onDestroy();
    }

    /**
     * An empty mobile is rejected before an empty password is checked; each shows one toast and
     * sends nothing. The mobile is saved to AppPrefs before the request, so it is kept even if the
     * login fails.
     */
    private void login() {
        String password = passwordEdit.getText().toString();
        String mobile = phoneEdit.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            AppToast.showShortToastRes(R.string.register_mobile_error);
            return;
        } else if (TextUtils.isEmpty(password)) {
            AppToast.showShortToastRes(R.string.register_password_empty);
            return;
        }

        AppPrefs.saveString(AppPrefs.loginPhoneNumbers, mobile);
        showDialog(getString(R.string.register_verify));

        // The progress dialog opened above is closed by each failure branch, or by checkMlsAccount
        // on success.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("mobile", mobile));
        RequestHelper.get(this, params, ApiEndpoints.loginPath, new ApiCallback<AccountInfoModel>() {
            @Override
            public void onComplete(AccountInfoModel object) {
                handleLoginResult(object);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                AppToast.showError(exception, "登录失败");
            }

            // There are three outcomes. A null model or a non-zero code closes the dialog and
            // shows a toast; for a non-zero code the toast carries the server message. Code 0
            // stores the account and continues the login.
            public void handleLoginResult(AccountInfoModel infoModel) {
                if (infoModel == null) {
                    AppToast.showLongToast("登录失败");
                    dismissDialog();
                } else if (infoModel.code == 0) {
                    // The account info is applied and saved before the follow-up steps run, so
                    // checkMlsAccount and registerXgPush read the new account id and token.
                    account.setAccountInfo(infoModel);
                    account.accountInfoModel = infoModel;
                    account.saveToPreference();

                    SessionManager.getInstance().logout();
                    FreeGroupManager.loadFreeGroups(ActivityLogin.this);
                    checkMlsAccount();

                    registerXgPush();

                    HiGirl.getInstance().resetFlags();
                } else {
                    AppToast.showShortToast(infoModel.message);
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Looks up the mls user id when the account lacks one, then navigates. If the lookup succeeds
     * but returns no item, the account still has no mls id, so navigateAfterLogin clears the token.
     */
    private void checkMlsAccount() {
        final Account account = HiGirl.getInstance().getAccount();
        if (TextUtils.isEmpty(account.mls_account_id)) {
            // Both callbacks close the dialog and navigate. A failed lookup also navigates, and
            // navigateAfterLogin then clears the token because the id is still empty.
            UserInfoLoader.getUserInfoByHigoId(ActivityLogin.this, account.account_id, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem item) {
                    dismissDialog();
                    if (item != null) {
                        account.mls_account_id = item.mlsUserId;
                        account.saveToPreference();
                    }
                    navigateAfterLogin();
                }

                @Override
                public void onFailure(ApiException exception) {
                    dismissDialog();
                    navigateAfterLogin();
                }
            });
        } else {
            // With an mls id already known, navigation happens at once and the dialog is closed
            // right after.
            navigateAfterLogin();
            dismissDialog();
        }
    }

    /**
     * An empty mls id blanks and saves the token without leaving this screen. A known id opens
     * MainActivity and finishes this screen, so Back does not return to the login.
     */
    private void navigateAfterLogin() {
        if (TextUtils.isEmpty(account.mls_account_id)) {
            account.token = "";
            account.saveToPreference();
        } else {
            MainActivity.start2(ActivityLogin.this);
            finish();
        }
    }

    private void registerXgPush() {
        // When isOutsideWhitelist reports true for the device-token path and no token is held, the
        // login screen is started and nothing is sent.
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.updateDeviceTokenPath) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity((Context) this);
        } else {
            // Only a non-empty push token is sent. Both callbacks ignore the result.
            String token = XGPushConfig.getToken(this);
            if (!TextUtils.isEmpty(token)) {
                List<NameValuePair> params = new ArrayList<>();
                // params is replaced by the list that addDeviceParams returns, and xinge_token is
                // appended to that list.
                params = DeviceParamsHelper.addDeviceParams(params);
                params.add(new BasicNameValuePair("xinge_token", token));
                RequestHelper.getWithLogin(this, params, ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {
                    @Override
                    public void onComplete(String object) {
                        handleXgTokenResult(object);
                    }

                    @Override
                    public void onException(ApiException exception) {
                    }

                    public void handleXgTokenResult(String token) {
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_head_left:
                this.finish();
                break;

            case R.id.avatar:
                // With logging on, the avatar opens DebugActivity. Otherwise each tap counts
                // toward turning debug mode on.
                if (Logger.enabled) {
                    startActivity(new Intent(this, DebugActivity.class));
                } else {
                    handleDebugTap();
                }
                break;

            case R.id.login:
                login();
                break;

            case R.id.register:
                startActivity(new Intent(this, ActivityRegister.class));
                break;

            case R.id.forgetPwd:
                // The trimmed phone text is passed as the phone extra, so the reset screen gets
                // the number already typed here.
                String usePhoneNumber = phoneEdit.getText().toString().trim();
                Intent i = new Intent(this, ActivityForgetPassword.class);
                i.putExtra("phone", usePhoneNumber);
                startActivity(i);
                break;
            case R.id.change_host:
                ActivityNetworkSetting.start(this, 0);
                break;
        }
    }

    // Counts rapid taps on the avatar; enough of them switch debug mode on
    private void handleDebugTap() {
        // A tap more than 5000 ms after the window's first tap resets the count to 0 without
        // counting itself, so the next tap starts a new window. Example: sixteen taps within five
        // seconds raise the count from 1 to 16. That passes the > 15 check, enables Logger and
        // stores key_debug as true.
        if (debugTapCount == 0) {
            lastDebugTapTime = System.currentTimeMillis();
        }
        boolean isWithinTimeLimit = System.currentTimeMillis() - lastDebugTapTime < 5000;
        if (isWithinTimeLimit) {
            ++debugTapCount;
        } else {
            debugTapCount = 0;
        }
        if (debugTapCount > 15) {
            Logger.enabled = true;
            PreferenceUtil.putBoolean2("key_debug", true);
            AppToast.showShortToast("Debug is open");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On each resume with a stored mobile, the phone field is refilled with it, replacing
        // anything typed.
        if (!TextUtils.isEmpty(account.account_mobile)) {
            String mobile = getMobile();
            if (mobile != null && phoneEdit != null) {
                phoneEdit.setText(mobile);
                phoneEdit.setSelection(mobile.length());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result from a started activity clears the account id and token and saves them;
        // the request code is not checked.
        if (resultCode == RESULT_OK) {
            account.account_id = "";
            account.token = "";
            account.saveToPreference();


        }
    }
}
