/*
 * Runs the sign-up screen for a company-type merchant, from locating the device to handing off to
 * the completion screen. At creation it asks the location SDK for a fix; onReceiveLocation stores
 * it in the inner LocationInfo and sends the coordinates to the server, whose reply supplies the
 * dialing code and the country and city names shown at the top. The user then requests an SMS
 * code, which starts a 60-second countdown on the button, and submits the form; submitRegister
 * checks the fields in a fixed order and sends them with the located country, city and
 * coordinates. A successful reply is stored as the current account with an emptied token, the chat
 * session is logged out and group data is loaded. bindMlsAccount then fills in a missing mls id
 * before finishToComplete uploads the push token, opens the completion screen and closes this one.
 */
package com.valnorix.higirl.ui.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.LocationModel;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.listener.DeviceParamsHelper;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LocationHelper;
import com.valnorix.higirl.utils.UrlOpener;
import com.valnorix.higirl.widget.popup.VerticalPopup;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：公司型商家注册
 */
public class ActivityCompanyRegister extends BaseActivity implements View.OnClickListener, BDLocationListener {

    private EditText phoneInput;
    private EditText verifyCodeInput;
    private EditText weixinInput;
    private EditText passwordInput;
    private EditText passwordTwiceInput;
    private ImageView agreementCheckBox;
    private TextView titleView;
    private TextView cityView;
    private TextView locateRepeatView;
    /**
     * Shows the server-supplied dialing code; a relocate resets it to the fetching placeholder,
     * and while that text is shown both sendVerifyCode and submitRegister refuse to continue.
     */
    private TextView phoneCodeView;
    private TextView getVerifyCodeView;
    private TextView agreementView;
    private TextView nextView;
    private TextView howGetCodeView;
    private EditText inviteCodeInput;

    /**
     * Built in initViews and driven only through startCountDown and cancelCountDown.
     */
    private CountDownTimer countDownTimer;
    private LocationHelper locator;
    /**
     * Filled first by onReceiveLocation and then by the country-code reply; a relocate clears it,
     * and submitRegister reads it for the request.
     */
    private LocationInfo locationInfo;

    /**
     * Created on first use in showTip and reused for later tips.
     */
    private VerticalPopup tipPopup;

    /**
     * Set while the country-code request is in flight, so a second fix cannot start a parallel
     * lookup; both the reply and the error path reset it.
     */
    private boolean registering = false;

    /**
     * Taken from the app singleton at creation and overwritten with the registration reply.
     */
    private Account account;

    /**
     * Starts location before the layout is set, with this activity as listener, so the fix arrives
     * later through onReceiveLocation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        account = HiGirl.getInstance().getAccount();
        locationInfo = new LocationInfo();
        locator = LocationHelper.getInstance(getApplicationContext());
        locator.startLocation(this);

        setContentView(R.layout.activity_company_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener is not called after the screen is gone.
        if (locator != null) {
            locator.stopLocation();
        }
        super.onDestroy();
    }

    @Override
    protected void getViews() {
        howGetCodeView = (TextView) findViewById(R.id.tv_HowGetCode);
        inviteCodeInput = (EditText) findViewById(R.id.et_InputInvateCode);

        titleView = (TextView) findViewById(R.id.tv_head_title);
        cityView = (TextView) findViewById(R.id.country_city);
        locateRepeatView = (TextView) findViewById(R.id.locate_repeat);
        phoneCodeView = (TextView) findViewById(R.id.phone_number_title);
        getVerifyCodeView = (TextView) findViewById(R.id.get_verify_code);
        agreementView = (TextView) findViewById(R.id.agreement);
        nextView = (TextView) findViewById(R.id.next);

        phoneInput = (EditText) findViewById(R.id.phone_number);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        weixinInput = (EditText) findViewById(R.id.weixin);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordTwiceInput = (EditText) findViewById(R.id.password_twice);
        agreementCheckBox = (ImageView) findViewById(R.id.agreement_checkbox);
    }

    @Override
    protected void initViews() {
        titleView.setText("公司型商家");
        // Runs 60,000 ms in 1,000 ms steps; with 42,500 ms left, integer division makes the label
        // show 42 seconds.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String content = String.format(getString(R.string.authcode_shengyu), millisUntilFinished / 1000);
                getVerifyCodeView.setText(content);
            }

            @Override
            public void onFinish() {
                // When the full minute runs out, the button becomes clickable again with its
                // normal text.
                resetVerifyCodeButton();
            }
        };
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        locateRepeatView.setOnClickListener(this);
        getVerifyCodeView.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        howGetCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            // Clears the old fix and sets the placeholder texts; because the city is emptied and
            // the dialing code shows the placeholder, submitting is blocked until the next lookup
            // fills them again.
            case R.id.locate_repeat:
                locationInfo.clear();
                cityView.setText("");
                locateRepeatView.setText("正在定位...");
                phoneCodeView.setText("获取中...");
                locator.startLocation(this);
                break;
            case R.id.get_verify_code:
                sendVerifyCode();
                break;
            // The view's tag is the only record of agreement, and submitRegister reads it. A null,
            // empty or "no" tag turns the box on and sets "yes"; any other tag turns it off and
            // sets "no".
            case R.id.agreement_checkbox:
                Object agreeObject = agreementCheckBox.getTag();
                if (agreeObject == null) {
                    agreementCheckBox.setImageResource(R.drawable.icon_selected_square);
                    agreementCheckBox.setTag("yes");
                    break;
                }
                String agreedTag = agreeObject.toString();
                if (TextUtils.isEmpty(agreedTag) || "no".equals(agreedTag)) {
                    agreementCheckBox.setImageResource(R.drawable.icon_selected_square);
                    agreementCheckBox.setTag("yes");
                } else {
                    agreementCheckBox.setImageResource(R.drawable.icon_select_square);
                    agreementCheckBox.setTag("no");
                }
                break;
            case R.id.agreement:
                String protocolUrl = "http://b.merchant.example/agreement/settle/company";
                UrlOpener.openUrl(protocolUrl, this);
                break;
            case R.id.next:
                submitRegister();
                break;
            // Shows the contact tip in a popup anchored to the tapped view.
            case R.id.tv_HowGetCode:
                showTip(v, "请联系Acme招商获取，微信：demo_merchant；\nTEL：10000000000");
                break;
        }
    }

    /**
     * A null location is ignored and updates keep running. After the first non-null fix, updates
     * stop, so each start yields one fix until the user relocates.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            locationInfo.setLocation(location.getLatitude(), location.getLongitude(), location.getAddrStr(), location.getProvince(), location.getCity(), location.getDistrict(), location.getLocType());
            locator.stopLocation();
            locateRepeatView.setText("重新定位");
            requestLocationInfo();
        }
    }

    private void requestLocationInfo() {
        // A zero latitude or longitude counts as no fix; for example, a fix of 0.0, 103.8 is
        // refused with a toast and never sent.
        if ((locationInfo.latitude == 0) || (locationInfo.longitude == 0)) {
            AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
            return;
        }
        // Drops this lookup if one is already pending.
        if (registering) {
            return;
        }
        showDialog("正在定位...");
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("lng", "" + locationInfo.longitude));
        postParams.add(new BasicNameValuePair("lat", "" + locationInfo.latitude));
        registering = true;
        // Sends the coordinates as lng and lat and fills the dialing code, country and city from
        // the reply.
        RequestHelper.get(this, postParams, ApiEndpoints.countryCodeInfoPath, new ApiCallback<LocationModel>() {
            @Override
            public void onComplete(LocationModel response) {
                handleLocationResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                registering = false;
                showErrorMessage(e);
            }

            public void handleLocationResponse(LocationModel response) {
                dismissDialog();
                registering = false;
                // The views change only when the code is 0 and both the dialing code and the
                // country name are non-empty; otherwise they keep their previous text without a
                // message. This is the only place the country is set.
                if ((response != null) && (response.code == 0)) {
                    if (!TextUtils.isEmpty(response.data.telphone_code) && !TextUtils.isEmpty(response.data.country_name_chinese)) {
                        phoneCodeView.setText(response.data.telphone_code);
                        locationInfo.setCountry(response.data.country_name_chinese);
                        // Replaces the SDK's city with the server's city name; an empty name here
                        // will block submitRegister.
                        locationInfo.setCity(response.data.city_name);
                        cityView.setText(locationInfo.country + " " + locationInfo.city);
                    }
                }
            }
        });
    }

    /**
     * Requires a finished location lookup and a non-empty phone number before asking for a code.
     */
    private void sendVerifyCode() {
        String countryCode = phoneCodeView.getText().toString().trim();
        if ("获取中...".equals(countryCode)) {
            AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AppToast.showShortToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            AppToast.showShortToast(getResources().getString(R.string.register_mobile_error));
            return;
        }
        // The countdown starts before the request, so the button is disabled at once; the failure
        // paths in requestVerifyCode cancel it again.
        startCountDown();
        requestVerifyCode(phone, countryCode);
    }

    /**
     * Asks for a registration SMS code for the merchant flag "1". A non-zero reply code or an
     * exception cancels the countdown and resets the button, while a null reply only shows a toast
     * and lets the countdown run on.
     */
    private void requestVerifyCode(String phone, String countryCode) {
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("mobile", phone));
        queryParams.add(new BasicNameValuePair("business_flag", "1"));
        queryParams.add(new BasicNameValuePair("country_code", countryCode));
        queryParams.add(new BasicNameValuePair("source", "register"));
        showDialog("通讯中……");
        RequestHelper.get(this, queryParams, ApiEndpoints.shopSmsCodePath, new ApiCallback<CommonModel>() {
            @Override
            public void onComplete(CommonModel response) {
                handleVerifyCodeResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                cancelCountDown();
                AppToast.showError(e, "获取验证码失败");
            }

            public void handleVerifyCodeResponse(CommonModel response) {
                dismissDialog();
                if (response != null) {
                    if (response.code != 0) {
                        cancelCountDown();
                        AppToast.showShortToast(response.message);
                    }
                } else {
                    AppToast.showShortToast("获取验证码失败");
                }
            }
        });
    }

    /**
     * Makes the button unclickable and changes its background; the timer then replaces its text
     * with the remaining seconds.
     */
    private void startCountDown() {
        getVerifyCodeView.setClickable(false);
        getVerifyCodeView.setBackgroundResource(R.drawable.edit_bg);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Restores the clickable button with the get-code text; onFinish and cancelCountDown both end
     * here.
     */
    private void resetVerifyCodeButton() {
        getVerifyCodeView.setClickable(true);
        getVerifyCodeView.setBackgroundResource(R.drawable.edit_bg_red);
        getVerifyCodeView.setText(getString(R.string.get_authcode));
    }

    /**
     * The timer is cancelled and the button reset directly, because cancelling a CountDownTimer
     * does not call onFinish.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resetVerifyCodeButton();
    }

    /**
     * Checks, in order, the location, invite code, dialing code, phone, SMS code, both passwords,
     * whether they match, and the agreement; the first failure shows a toast and returns without a
     * request. Passwords are trimmed before the comparison, so "abc " and "abc" count as equal.
     */
    private void submitRegister() {
        try {
            if (TextUtils.isEmpty(locationInfo.country) || TextUtils.isEmpty(locationInfo.city)) {
                AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
                return;
            }
            String inviteCode = inviteCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(inviteCode)) {
                AppToast.showShortToast("请输入邀请码");
                return;
            }
            String countryCode = phoneCodeView.getText().toString().trim();
            if ("获取中...".equals(countryCode)) {
                AppToast.showShortToast("您还没有定位海外位置，无法进行下一步注册");
                return;
            }

            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppToast.showShortToast("请输入手机号");
                return;
            }
            String verifyCode = verifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                AppToast.showShortToast("请输入验证码");
                return;
            }
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                AppToast.showShortToast("请输入密码");
                return;
            }
            String passwordTwice = passwordTwiceInput.getText().toString().trim();
            if (TextUtils.isEmpty(passwordTwice)) {
                AppToast.showShortToast("请再次输入密码");
                return;
            }
            if (!password.equals(passwordTwice)) {
                AppToast.showShortToast("两次密码不一致");
                return;
            }
            String agreed = "";
            if (agreementCheckBox != null) {
                Object agreeObject = agreementCheckBox.getTag();
                if (agreeObject != null) {
                    agreed = agreeObject.toString();
                }
            }
            // Only a tag that is exactly "yes" counts as agreement, so a box that was never tapped
            // blocks submission.
            if (TextUtils.isEmpty(agreed) || !"yes".equals(agreed)) {
                AppToast.showShortToast("请签署协议");
                return;
            }
            // The WeChat field is optional and is not trimmed; an empty value is sent as an empty
            // string.
            String weixin = weixinInput.getText().toString();
            if (TextUtils.isEmpty(weixin)) {
                weixin = "";
            }
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("inviteCode", inviteCode));
            postParams.add(new BasicNameValuePair("business_flag", "1"));
            postParams.add(new BasicNameValuePair("mobile", phone));
            postParams.add(new BasicNameValuePair("telphone_code", countryCode));
            postParams.add(new BasicNameValuePair("password", password));
            postParams.add(new BasicNameValuePair("verifycode", verifyCode));
            postParams.add(new BasicNameValuePair("logistics_type", "1"));
            postParams.add(new BasicNameValuePair("country_name", locationInfo.country));
            postParams.add(new BasicNameValuePair("city_name", locationInfo.city));
            postParams.add(new BasicNameValuePair("lng", "" + locationInfo.longitude));
            postParams.add(new BasicNameValuePair("lat", "" + locationInfo.latitude));
            postParams.add(new BasicNameValuePair("shop_weixin", weixin));
            showDialog("通讯中...");
            // All fields, the located country and city, and the coordinates are sent in one
            // RequestHelper.get call.
            RequestHelper.get(this, postParams, ApiEndpoints.buyerRegisterPath, new ApiCallback<AccountInfoModel>() {
                @Override
                public void onComplete(AccountInfoModel response) {
                    handleRegisterResponse(response);
                }

                @Override
                public void onException(ApiException e) {
                    // On a network or API error the countdown keeps running, so the user may have
                    // to wait before asking for a new code.
                    dismissDialog();
                    showErrorMessage(e);
                }

                public void handleRegisterResponse(AccountInfoModel response) {
                    dismissDialog();
                    // Any completed reply, success or not, stops the countdown and frees the
                    // button.
                    cancelCountDown();

                    if (response != null) {
                        if (response.code == 0) {
                            // The account is saved with an empty token. Because of this,
                            // uploadXingeToken sends the user to login whenever the device-token
                            // path is outside the whitelist.
                            response.data.token = "";
                            account.setAccountInfo(response);
                            account.saveToPreference();
                            SessionManager mSessionManager = SessionManager.getInstance();
                            mSessionManager.logout();
                            // 加载群组数据
                            FreeGroupManager.loadFreeGroups(ActivityCompanyRegister.this);

                            // Group loading is started before the mls binding, and the screen
                            // moves on only through bindMlsAccount.
                            bindMlsAccount();
                        } else {
                            AppToast.showShortToast(response.message);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any exception thrown while reading the fields or building the request is only
            // printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * The lookup runs only when the stored account has no mls id. Success and failure both lead to
     * finishToComplete, so a failed lookup does not block registration.
     */
    private void bindMlsAccount() {
        final Account currentAccount = HiGirl.getInstance().getAccount();
        if (TextUtils.isEmpty(currentAccount.mls_account_id)) {
            UserInfoLoader.getUserInfoByHigoId(this, currentAccount.account_id, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem response) {
                    if (response != null) {
                        // Only a non-null reply writes the id and saves the account; a null reply
                        // goes straight on.
                        currentAccount.mls_account_id = response.mlsUserId;
                        currentAccount.saveToPreference();
                    }
                    finishToComplete();
                }

                @Override
                public void onFailure(ApiException e) {
                    finishToComplete();
                }
            });
        } else {
            finishToComplete();
        }
    }

    /**
     * Uploads the push token, resets the app flags, opens the completion screen, sets the
     * settle-down preference to 1 and then closes this screen.
     */
    private void finishToComplete() {
        uploadXingeToken();

        HiGirl.getInstance().resetFlags();

        Intent registerCompleteIntent = new Intent(this, ActivityRegisterComplete.class);
        startActivity(registerCompleteIntent);

        AppPrefs.setSettleDown(1);

        finish();
    }

    /**
     * Sends nothing when the push SDK has no token yet. Otherwise it posts the token with the
     * device parameters through the logged-in request path and only dismisses the dialog on the
     * reply.
     */
    private void uploadXingeToken() {
        // A device-token path outside the whitelist needs a token, and the token blanked at
        // registration makes this branch open the login screen instead of uploading.
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.updateDeviceTokenPath) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity(this);
            return;
        }
        String xingetoken = XGPushConfig.getToken(this);
        if (TextUtils.isEmpty(xingetoken)) {
            return;
        }
        //添加设备信息
        List<NameValuePair> postParams = DeviceParamsHelper.addDeviceParams(new ArrayList<NameValuePair>());
        postParams.add(new BasicNameValuePair("xinge_token", xingetoken));

        showDialog("通讯中……");
        RequestHelper.getWithLogin(this, postParams, ApiEndpoints.updateDeviceTokenPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleXingeResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
            }

            public void handleXingeResponse(String response) {
                dismissDialog();
            }
        });
    }

    /**
     * The popup is created once and later calls only move it to the new anchor with new text.
     */
    private void showTip(final View v, final String tipString) {
        if (tipPopup == null) {
            tipPopup = new VerticalPopup(this, 1);
        }
        tipPopup.showAtAnchor(v, tipString);
    }

    /**
     * Holds the raw fix from the location SDK together with the country and city from the server
     * lookup.
     */
    private class LocationInfo {
        public double latitude;
        public double longitude;
        public String address;
        public String province;
        public String city;
        public String district;
        public int locType;
        public String country;

        public void setLocation(double lat, double lng, String address, String province, String city, String district, int locType) {
            this.latitude = lat;
            this.longitude = lng;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.locType = locType;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Lets the server's city name replace the one from the fix.
         */
        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Zero coordinates make requestLocationInfo treat the data as no fix. The country is left
         * as it was, but the emptied city still blocks submitRegister until a new lookup fills it.
         */
        public void clear() {
            this.latitude = 0;
            this.longitude = 0;
            this.address = "";
            this.province = "";
            this.city = "";
            this.district = "";
            this.locType = 0;
        }
    }
}
