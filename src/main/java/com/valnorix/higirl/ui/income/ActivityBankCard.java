/*
 * Shows the user's bound bank card and lets them add one, or re-enter their login password before
 * editing it. onCreate reads the account and the "verifycode" extra, then requestBankCard does a
 * logged-in GET whose body comes back through the shared handler as message 10003, where
 * handleDefaultMessage parses it and picks the card view or the empty view. Tapping the card opens
 * the password panel, and verifyPassword checks the password against the login endpoint before
 * opening ActivityBankCardBindNew with the card's fields. isRequestServer stops overlapping detail
 * requests, and isVerifying decides what both back actions do.
 */
package com.valnorix.higirl.ui.income;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.json.JsonParser;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.AccountInfoModel;
import com.valnorix.higirl.background.model.BankModel;
import com.valnorix.higirl.background.model.BankcardDetailModel;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * desc   : 银行卡账户
 */

public class ActivityBankCard extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    /**
     * Plus icon that opens the add-card screen; it is shown only when the response has neither a
     * card number nor a card name.
     */
    private ImageView rightButton;

    private View bankCardContainer;
    private View noBankCardContainer;
    private ImageView bankIcon;
    private TextView bankCardsNum;
    private TextView bankNameView;
    private TextView bankStateView;

    /**
     * Password panel that takes the place of bankCardContainer while isVerifying is true.
     */
    private FrameLayout verifyLayout;
    private EditText passwordEdit;
    private TextView verifyButton;

    /**
     * Last parsed detail response, replaced on every 10003 message; showBankCardInfo and the edit
     * intent in verifyPassword read its data fields.
     */
    private BankcardDetailModel bankCardDetail;
    /**
     * Taken from the launching intent and passed on to the bind screen in both the add flow and
     * the edit flow.
     */
    private String verifyCode;
    /**
     * Captured once in onCreate; when it is null, verifyPassword opens login instead of sending
     * the request.
     */
    private Account account;
    private JsonParser jsonParser = new JsonParser();

    private boolean isVerifying = false;

    @Override
    protected void handleDefaultMessage(Message msg) {
        switch (msg.what) {
            // Only 10003 is parsed; the 10002 sent for an empty body falls to default and only
            // clears the request flag.
            case 10003:
                String returnData = msg.obj.toString();
                // Assigned even when parsing fails or code is nonzero, so the field may end up
                // null or hold an error response.
                bankCardDetail = jsonParser.fromJson(returnData, BankcardDetailModel.class);

                if (bankCardDetail!=null && bankCardDetail.code==0) {
                    if (bankCardDetail.data != null) {
                        // A card number is enough to show the card, and the add button is hidden
                        // so only one card is offered.
                        if (bankCardDetail.data.bankcard_no != null) {
                            bankCardContainer.setVisibility(View.VISIBLE);
                            noBankCardContainer.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                            showBankCardInfo();
                        } else if (bankCardDetail.data.bankcard_name == null) {
                            bankCardContainer.setVisibility(View.GONE);
                            noBankCardContainer.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;

        }
        // Cleared after every message so the next requestBankCard call is not skipped.
        isRequestServer = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The account and extra are read before the layout is set; the fetch below runs on every
        // creation and its result arrives later through the handler.
        account = HiGirl.getInstance().getAccount();
        verifyCode = this.getIntent().getStringExtra("verifycode");
        setContentView(R.layout.activity_bank_card);
        super.onCreate(savedInstanceState);

        requestBankCard();
    }

    @Override
    protected void getViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText(R.string.my_bank);
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        rightButton = (ImageView) findViewById(R.id.right_image);

        bankCardContainer = findViewById(R.id.bankCardContainer); //有银行卡
        noBankCardContainer = findViewById(R.id.nobankCardContainer);  //无银行卡

        bankIcon = (ImageView)findViewById(R.id.bank_icon);
        bankCardsNum = (TextView) findViewById(R.id.bank_cards_num);
        bankNameView = (TextView) findViewById(R.id.bank_name);
        bankStateView = (TextView) findViewById(R.id.bank_state);

        verifyLayout = (FrameLayout) findViewById(R.id.vertify_layout);
        passwordEdit = (EditText) findViewById(R.id.password);
        verifyButton = (TextView) findViewById(R.id.vertify);
    }

    @Override
    protected void initViews() {
        rightButton.setImageDrawable(getResources().getDrawable(R.drawable.plus));
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        bankCardContainer.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // System back first closes the password panel and only leaves the screen when the panel is
        // not open.
        if (isVerifying) {
            switchVerifyMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 填充卡片信息
     */
    private void showBankCardInfo() {
        // The raw bank code is shown as the name first and is replaced below if the cached bank
        // list has a match.
        String bankCode = bankCardDetail.data.opening_bank_code;
        bankNameView.setText(bankCode);
        // Only the last four digits are shown, e.g. "1234567890123456" gives "尾号3456储蓄卡"; numbers
        // shorter than four characters show blank.
        if (!TextUtils.isEmpty(bankCardDetail.data.bankcard_no) && bankCardDetail.data.bankcard_no.length() >= 4) {
            String cardNum = bankCardDetail.data.bankcard_no.substring(bankCardDetail.data.bankcard_no.length() - 4, bankCardDetail.data.bankcard_no.length());
            bankCardsNum.setText("尾号" + cardNum + "储蓄卡");
        } else {
            bankCardsNum.setText("");
        }
        bankStateView.setText(bankCardDetail.data.bankcard_status_text);
        // Enabling the container makes a tap on it open the password panel.
        bankCardContainer.setEnabled(true);

        // 银行icon
        for (BankModel bankModel : AppPrefs.getBankList()) {
            // bankCode和bank_code相同
            if (bankCode.equals(bankModel.bank_code)) {
                bankNameView.setText(bankModel.bank_name);
                // The first bank whose bank_code matches sets both the display name and the logo,
                // then the loop stops.
                ImageWrapper.with(this).load(bankModel.picurl).into(bankIcon);
                break;
            }
        }
    }

    /**
     * 请求银行卡信息
     */
    private void requestBankCard() {
        // Ignored while an earlier detail request is still pending.
        if (!isRequestServer) {

            isRequestServer = true;
            // No parameters are sent; the session alone identifies whose card is returned.
            RequestHelper.getWithLogin(ActivityBankCard.this, new ArrayList<NameValuePair>(), ApiEndpoints.bankcardDetailPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException exception) {
                    // Cleared here because failures never reach the handler, so a later call can
                    // retry.
                    isRequestServer = false;
                    // Error code -1 is shown as a network error; otherwise the message is parsed
                    // as JSON, giving the server's text for a nonzero code or a generic busy
                    // notice, and an empty message shows nothing.
                    if (exception.getErrorCode() != -1) {
                        if (!TextUtils.isEmpty(exception.getMessage())) {
                            SimpleModel model = jsonParser.fromJson(exception.getMessage(), SimpleModel.class);
                            if (model!=null && model.code!=0) {
                                AppToast.makeToast(getApplicationContext(), model.message, Toast.LENGTH_SHORT).show();
                            }else{
                                AppToast.makeToastFromResource(getApplicationContext(), R.string.serverbusy, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                    }
                }

                // A non-empty body goes to the handler as 10003 with the text as obj; an empty one
                // sends 10002.
                public void handleResponse(String result)
                {
                    isRequestServer = false;
                    if (!TextUtils.isEmpty(result)){
                        Message message = new Message();
                        message.obj = result;
                        message.what = 10003;
                        handler.sendMessage(message);
                    }else{
                        handler.sendEmptyMessage(10002);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bankCardContainer:
                switchVerifyMode(true);
                break;
            case R.id.tv_head_left:
                // Header back mirrors onBackPressed: close the password panel first, otherwise
                // finish.
                if (isVerifying) {
                    switchVerifyMode(false);
                } else {
                    this.finish();
                }
                break;
            case R.id.right_image:
                // Add flow (model 0); it uses the same request code 1 as the edit flow, and
                // onActivityResult does not check the request code.
                Intent intent = new Intent(this, ActivityBankCardBindNew.class);
                intent.putExtra("verifycode", verifyCode);
                intent.putExtra("model", 0);//添加银行卡
                startActivityForResult(intent, 1);
                break;
            case R.id.vertify:
                verifyPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 切换验证模式
     */
    private void switchVerifyMode(boolean mode) {
        // Toggles the panel, the card container, the title and isVerifying together so back
        // handling matches what is on screen.
        if (mode) {
            isVerifying = true;
            verifyLayout.setVisibility(View.VISIBLE);
            bankCardContainer.setVisibility(View.GONE);
            titleView.setText(R.string.vertify_your_password);
        } else {
            isVerifying = false;
            verifyLayout.setVisibility(View.GONE);
            bankCardContainer.setVisibility(View.VISIBLE);
            titleView.setText(R.string.my_bank);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the bind screen triggers a fresh detail fetch, and result 999 closes this
        // screen as well.
        if (resultCode == Activity.RESULT_OK) {
            requestBankCard();
        }else if (resultCode == 999) {
            finish();
        }
    }

    /**
     * 验证密码是否正确
     */
    private void verifyPassword() {
        // An empty password is rejected locally with a toast before any dialog or request.
        final String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            AppToast.showShortToastRes(R.string.register_password_empty);
            return;
        }
        showDialog(getString(R.string.register_verify));
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (account != null)
        {
            pairs.add(new BasicNameValuePair("mobile", account.account_mobile));
            pairs.add(new BasicNameValuePair("password", pwd));
            // 请求登录服务
            RequestHelper.get(this, pairs, ApiEndpoints.loginPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleLoginResponse(response);
                }

                @Override
                public void onException(ApiException exception) {
                    // Failures only close the dialog and show no message.
                    dismissDialog();
                }

                public void handleLoginResponse(String response)
                {
                    dismissDialog();
                    // Parsed with the app helper's parser instead of this activity's jsonParser.
                    AccountInfoModel infoModel = HiGirl.getInstance().getHelper().fromJson(response, AccountInfoModel.class);
                    if (infoModel == null)
                    {
                        AppToast.showLongToast("登录失败");
                    }
                    else
                    {
                        if (infoModel.code == 0)
                        {
                            // A successful login refreshes the stored account and saves it to
                            // preferences before the edit screen opens.
                            account.setAccountInfo(infoModel);
                            account.accountInfoModel = infoModel;
                            account.saveToPreference();
                            Intent intent = new Intent(ActivityBankCard.this, ActivityBankCardBindNew.class);
                            intent.putExtra("verifycode", verifyCode);
                            intent.putExtra("model", 1);//修改银行卡
                            // The panel opens only by tapping the card, which is shown when
                            // bankcard_no was present, so these fields come from that response.
                            intent.putExtra("bankcard_no", bankCardDetail.data.bankcard_no);
                            intent.putExtra("bankcard_name", bankCardDetail.data.bankcard_name);
                            intent.putExtra("opening_bank", bankCardDetail.data.opening_bank_code);
                            intent.putExtra("opening_bank_province", bankCardDetail.data.opening_bank_province);
                            intent.putExtra("opening_bank_city", bankCardDetail.data.opening_bank_city);
                            intent.putExtra("opening_bank_subbranch", bankCardDetail.data.opening_bank_subbranch);
                            startActivityForResult(intent, 1);
                            ActivityBankCard.this.overridePendingTransition(R.anim.anim_go_300, R.anim.anim_stay_300);
                            //恢复
                            switchVerifyMode(false);
                            if (passwordEdit != null)
                            {
                                passwordEdit.setText("");
                            }
                        }
                        else
                        {
                            AppToast.showShortToast(infoModel.message);
                        }
                    }
                }
            });
        }
        else {
            // With no account, login is opened and no request is sent.
            HiGirl.getInstance().startLoginActivity(this);
        }

    }
}
