/*
 * Lets the user bind a new bank card or change an existing one, depending on the integer "model"
 * extra. Value 1 pre-fills the form from intent extras and asks for confirmation before
 * submitting; value 0 opens the bank wheel at once and submits without asking. onCreate loads the
 * cached bank list into the wheel, sets item to its first bank, finds and wires the views, then
 * fetches the province/city list that the region selector displays. The verify-code button
 * requests an SMS code and runs a 60-second countdown, which is cancelled when the request fails.
 * over() checks the fields and passes them, with item's bank_code and the chosen account type, to
 * updateBankCardNumber, which posts them and finishes with result -1 when the server returns code
 * 0.
 */
package com.valnorix.higirl.ui.income;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.BankModel;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.wheelview.DensityUtils;
import com.valnorix.higirl.widget.wheelview.TosAdapterView;
import com.valnorix.higirl.widget.wheelview.TosGallery;
import com.valnorix.higirl.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBankCardBindNew extends BaseActivity implements View.OnClickListener,
        ViewSelectProvinceCity.OnSelectListener {

    private ArrayList<BankModel> mCountryList;// 银行列表
    private EditText et_bank_user;// 姓名
    private EditText et_bank_cards_num;// 银行卡号
    private TextView et_bank_cards_type;// 开户银行
    private TextView et_bank_cards_province;// 开户银行省
    private TextView et_bank_cards_city;// 开户银行市
    private EditText et_bank_subbranch_name; // 开户银行支行信息

    private View tv_bank_person_account; // 对私账户
    private View tv_bank_company_account; // 对公账户

    private View over;
    private TextView tv_verify_code;
    private EditText et_verify_code;

    private View select_bank_view;
    private WheelView wheelview_country;

    private boolean flagVisible = true;
    private Animation anim_in;
    private Animation anim_out;
    private CheckBox cb_person_account;
    private CheckBox cb_company_account;

    private int model;

    private ViewSelectProvinceCity mQuhuaSel;
    private RegionResponse cityListResult;

    private TextView tv_phone_number;

    private Account acc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The account is read before super.onCreate, and getView later uses its account_mobile to
        // build the phone prompt.
        acc = HiGirl.getInstance().getAccount();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards_bind_new);

        // When the extra is missing, model defaults to 0, so the screen takes the bind path.
        model = getIntent().getIntExtra("model", 0);
        // The cached list is cast to ArrayList so it can be handed to BankWheelAdapter.setBanks,
        // which takes that type.
        mCountryList = (ArrayList<BankModel>) AppPrefs.getBankList();
        // With an empty or missing cache, item becomes a blank BankModel so bankSelectDone and
        // over() can read its fields without a null check; the wheel then shows zero rows.
        if (mCountryList != null && mCountryList.size()>0) {
            item = mCountryList.get(0);
        } else {
            mCountryList = new ArrayList<BankModel>();
            item = new BankModel();
        }
        // getView must run before setListener, because setListener registers listeners on views
        // that getView looks up, such as tv_verify_code and over.
        getView();
        setListener();
        addActivity(this);
        initCity();
    }

    /**
     * Created in getView and started by startMobileTime; the same instance is restarted for every
     * code request.
     */
    private CountDownTimer mTimer;

    /**
     * 初始化view
     */
    private void getView() {
        hideSoftInputOutsideEditText();
        et_bank_user = (EditText) findViewById(R.id.et_bank_user);
        et_bank_cards_num = (EditText) findViewById(R.id.et_bank_cards_num);

        et_bank_cards_type = (TextView) findViewById(R.id.et_bank_cards_type);
        et_bank_cards_province = (TextView) findViewById(R.id.et_bank_cards_province);
        // Clicking the province field opens the region selector, which fills both province and
        // city through onSelected.
        et_bank_cards_province.setOnClickListener(this);
        et_bank_cards_city = (TextView) findViewById(R.id.et_bank_cards_city);
        et_bank_subbranch_name = (EditText) findViewById(R.id.et_bank_subbranch_name);

        tv_phone_number = (TextView) findViewById(R.id.myPhoneNumber);
        if(!TextUtils.isEmpty(acc.account_mobile)){
            String numstr = acc.account_mobile;
            // Keeps the first three characters and everything from index 7 onward, so 12345678901
            // is shown as 123****8901.
            String phone = numstr.substring(0, 3) + "****" + numstr.substring(7);
            tv_phone_number.setText(String.format("请输入手机 %s 收到的验证码", phone));
        }else{
            tv_phone_number.setText("没有获取到您注册的手机号码");
        }

        tv_verify_code = (TextView) findViewById(R.id.get_verify_code);
        et_verify_code = (EditText) findViewById(R.id.verify_code);

        anim_in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        anim_out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        wheelview_country = (WheelView) findViewById(R.id.wheelview_country);
        wheelview_country.setOnEndFlingListener(onEndFlingListener);
        wheelview_country.setSoundEffectsEnabled(true);
        // The adapter is attached before setBanks, so the notifyDataSetChanged in setBanks
        // refreshes the wheel that is already showing it.
        wheelview_country.setAdapter(new BankWheelAdapter(this));
        wheelview_country.setOnItemClickListener(new TosAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TosAdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only closes the wheel; item itself is updated by
                // onEndFlingListener when a fling stops.
                bankSelectDone();
            }
        });
        ((BankWheelAdapter) wheelview_country.getAdapter())
                .setBanks(mCountryList);
        select_bank_view = findViewById(R.id.select_bank_view);

        // Change mode: the title switches and every field is filled from the extras passed by the
        // caller.
        if (model == 1) {
            ((TextView) findViewById(R.id.tv_head_title)).setText(getString(R.string.bank_cards_change));
            et_bank_user.setText(getIntent().getStringExtra("bankcard_name"));
            et_bank_cards_num.setText(getIntent().getStringExtra("bankcard_no"));
            et_bank_cards_province.setText(getIntent().getStringExtra("opening_bank_province"));
            et_bank_cards_city.setText(getIntent().getStringExtra("opening_bank_city"));
            et_bank_subbranch_name.setText(getIntent().getStringExtra("opening_bank_subbranch"));
            String openBank = getIntent().getStringExtra("opening_bank");
            // The "opening_bank" extra is compared with bank_code, and the matching bank_name is
            // shown. The matching bank also becomes item, whose bank_code is submitted, until the
            // wheel selects another.
            for (BankModel m : mCountryList) {
                // If no bank_code matches, item stays the first cached bank and the bank field
                // stays empty, so over() rejects the form until a bank is picked.
                if (m.bank_code.equals(openBank)) {
                    item = m;
                    et_bank_cards_type.setText(m.bank_name);
                    break;
                }
            }
        } else if (model == 0) {
            ((TextView) findViewById(R.id.tv_head_title)).setText(getString(R.string.bank_cards_bind));
            // Bind mode shows the wheel on entry. Setting flagVisible to false records that it is
            // open, so a click on the bank field does not replay the animation.
            this.select_bank_view.setVisibility(View.VISIBLE);
            this.select_bank_view.startAnimation(anim_in);
            flagVisible = false;
        }

        cb_person_account = (CheckBox) findViewById(R.id.cb_person_account);
        cb_company_account = (CheckBox) findViewById(R.id.cb_company_account);
        cb_person_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each box sets the other to the opposite state, so once either is checked,
                // exactly one of the two stays checked.
                if(isChecked)
                    cb_company_account.setChecked(false);
                else
                    cb_company_account.setChecked(true);
            }
        });
        cb_company_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    cb_person_account.setChecked(false);
                else
                    cb_person_account.setChecked(true);
            }
        });

        tv_bank_person_account = findViewById(R.id.tv_bank_person_account);
        tv_bank_company_account = findViewById(R.id.tv_bank_company_account);

        over = findViewById(R.id.over);

        mQuhuaSel = (ViewSelectProvinceCity) findViewById(R.id.selectProCity);
        mQuhuaSel.setOnSelectListener(this);
        // Counts down 60000 ms in 1000 ms steps. onTick shows the whole seconds left; for example,
        // 59400 ms divided by 1000 gives 59 with integer division.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String str = String.format(getString(R.string.authcode_shengyu), millisUntilFinished / 1000);
                tv_verify_code.setText(str);
            }

            @Override
            public void onFinish() {
                // At the end of the countdown the button becomes clickable again with its original
                // label.
                resetVerifyButton();
            }
        };
    }

    /**
     * 设置监听
     */
    private void setListener() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_head_right).setOnClickListener(this);
        findViewById(R.id.bn_ok).setOnClickListener(this);
        tv_verify_code.setOnClickListener(this);
        et_bank_cards_type.setOnClickListener(this);
        tv_bank_person_account.setOnClickListener(this);
        tv_bank_company_account.setOnClickListener(this);
        over.setOnClickListener(this);
    }

    /**
     * 获取城市列表
     */
    private void initCity() {
        showDialog();
        // The region list needs no parameters and uses the login-aware request.
        RequestHelper.getWithLogin(this, new ArrayList<NameValuePair>(),
                ApiEndpoints.provinceCityPath, new ApiCallback<String>() {

                    @Override
                    public void onException(final ApiException exp) {
                        dismissDialog();
                        AppToast.showError(exp, "获取城市列表失败");
                    }

                    @Override
                    public void onComplete(String response) {
                        dismissDialog();
                        // The result is stored even when statusCode is non-zero, and is passed to
                        // the selector each time the province field is clicked.
                        cityListResult = HiGirl.getInstance().getHelper().fromJson(response, RegionResponse.class);
                        int ret = cityListResult.statusCode;
                        // A non-zero statusCode shows the server's message and does nothing else.
                        if (ret != 0) {
                            AppToast.showShortToast(cityListResult.message);
                        }
                    }
                });
    }

    /**
     * 点击事件
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_head_left: // 后退
                finish();
                break;
            case R.id.bn_ok: // 确认所选银行
                bankSelectDone();
                break;
            case R.id.et_bank_cards_type:
                // flagVisible true means the wheel is hidden. Only then is it shown and animated
                // in, and the flag is flipped so repeated clicks are ignored until bankSelectDone.
                if (select_bank_view != null && flagVisible) {
                    select_bank_view
                            .setVisibility(View.VISIBLE);
                    select_bank_view.startAnimation(anim_in);
                    flagVisible = false;
                }
                break;
            case R.id.et_bank_cards_province:
                // setData runs on every open, so the selector always gets the list currently held
                // in cityListResult.
                mQuhuaSel.setVisibility(View.VISIBLE);
                mQuhuaSel.setData(cityListResult);
                break;
            case R.id.get_verify_code:
                // A code is requested only when a login token is present; without one, the click
                // does nothing.
                if (!HiGirl.getInstance().isTokenEmpty())
                    getCaptcha();
                break;
            case R.id.tv_bank_person_account:
                // The labels set both boxes explicitly, and the checked-change listeners then
                // mirror the same state.
                cb_person_account.setChecked(true);
                cb_company_account.setChecked(false);
                break;
            case R.id.tv_bank_company_account:
                cb_person_account.setChecked(false);
                cb_company_account.setChecked(true);
                break;
            case R.id.over:
                // The submit button: it checks the form and sends it.
                over();
                break;
            default:
                break;
        }

    }

    /**
     * The card's existing bank or the one picked on the wheel. Its bank_code is sent as
     * opening_bank_code.
     */
    private BankModel item;

    /**
     * Closes the wheel and copies item's name into the bank field. Setting flagVisible back to
     * true lets the next click on that field reopen the wheel.
     */
    private void bankSelectDone() {
        this.select_bank_view.setVisibility(View.GONE);
        this.select_bank_view.startAnimation(anim_out);
        this.et_bank_cards_type.setVisibility(View.VISIBLE);
        // over() reads this displayed text back as the opening_bank value.
        this.et_bank_cards_type.setText(item.bank_name);
        flagVisible = true;
    }

    /**
     * 校验输入并提交银行卡信息
     */
    private void over() {
        // The code comes from item, the card's bank or the last wheel selection, not from the text
        // shown in the bank field.
        final String openingBankCode = item.bank_code; //开户银行code

        // Every value is trimmed, so a field holding only spaces counts as empty in the checks
        // below.
        final String bankCardsName = et_bank_user.getText().toString().trim();
        final String bankno = et_bank_cards_num.getText().toString().trim();
        final String opening_bank_name = et_bank_cards_type.getText().toString().trim();
        final String openingBank_province = et_bank_cards_province.getText().toString().trim();
        final String openingBank_city = et_bank_cards_city.getText().toString().trim();
        final String openingBank_subbranch = et_bank_subbranch_name.getText().toString().trim();
        final String captcha = et_verify_code.getText().toString().trim();

        // Checks run in this order; the first empty field shows its toast and returns, and no
        // request is sent.
        if ((model == 1 || model == 2) && TextUtils.isEmpty(bankCardsName)) {
            AppToast.showShortToast(getResources().getText(R.string.bank_cards_user_null));
            return;
        }
        if (TextUtils.isEmpty(bankno)) {
            AppToast.showShortToast(getResources().getText(R.string.bank_cards_num_null));
            return;
        }
        if (TextUtils.isEmpty(opening_bank_name)) {
            AppToast.showShortToast(getResources().getText(R.string.bank_cards_type_null));
            return;
        }

        if (TextUtils.isEmpty(bankCardsName)) {
            AppToast.showShortToast("请先填写银行名称");
            return;
        }
        if (TextUtils.isEmpty(bankno)) {
            AppToast.showShortToast("请先填写银行卡号");
            return;
        }
        if (TextUtils.isEmpty(opening_bank_name)) {
            AppToast.showShortToast("请先填写开户银行");
            return;
        }
        // Province and city are filled only through onSelected, or from the extras in change mode.
        if (TextUtils.isEmpty(openingBank_province)) {
            AppToast.showShortToast("请先填写开户银行省份");
            return;
        }
        if (TextUtils.isEmpty(openingBank_city)) {
            AppToast.showShortToast("请先填写开户银行城市");
            return;
        }
        if (TextUtils.isEmpty(openingBank_subbranch)) {
            AppToast.showShortToast("请先填写开户银行支行信息");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            AppToast.showShortToast("请输入验证码");
            return;
        }

        // In change mode the request is sent only if the user confirms the dialog; in bind mode it
        // is sent directly.
        if(model==1){
            AlertDialogs.showAlert("提示：", "您确认修改吗？确认后将进入审核，24小时内返回审核结果。审核期间您无法提现。", this, new AlertDialogs.AlertClickListener() {
                @Override
                public void onAlertDlgClicked(boolean isConfirm) {
                    if (isConfirm)
                        updateBankCardNumber(bankCardsName, bankno, openingBankCode, opening_bank_name, openingBank_province, openingBank_city, openingBank_subbranch, captcha);

                }
            });
        }else if(model==0){
            updateBankCardNumber(bankCardsName, bankno, openingBankCode, opening_bank_name, openingBank_province, openingBank_city, openingBank_subbranch, captcha);
        }
    }
    /**
     * isRequestServer lets only one submission run at a time. It is set here and cleared at the
     * start of onComplete.
     */
    private void updateBankCardNumber(final String bankCardsName, final String bankno, final String openingBankCode, final String opening_bank_name, final String openingBank_province, final String openingBank_city, final String openingBank_subbranch, final String captcha){
        if(!isRequestServer){
            isRequestServer = true;

            // Nine form fields are sent: the eight values passed in, plus the account type added
            // after the list is built.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair param1 = new BasicNameValuePair("bankcard_name",
                    bankCardsName);
            NameValuePair param2 = new BasicNameValuePair("bankcard_no",
                    bankno);
            // opening_bank carries the displayed bank name, while opening_bank_code carries item's
            // code; the two are sent as separate fields.
            NameValuePair param3 = new BasicNameValuePair(
                    "opening_bank", opening_bank_name);
            NameValuePair param4 = new BasicNameValuePair(
                    "opening_bank_code", openingBankCode);
            NameValuePair param5 = new BasicNameValuePair(
                    "opening_bank_province", openingBank_province);
            NameValuePair param6 = new BasicNameValuePair(
                    "opening_bank_city", openingBank_city);
            NameValuePair param7 = new BasicNameValuePair(
                    "opening_bank_subbranch", openingBank_subbranch);
            NameValuePair param8 = new BasicNameValuePair(
                    "captcha", captcha);
            params.add(param1);
            params.add(param2);
            params.add(param3);
            params.add(param4);
            params.add(param5);
            params.add(param6);
            params.add(param7);
            params.add(param8);
            //公司账户-20 ; 个人账户-10
            String type = "10";
            if(cb_company_account.isChecked())
                type = "20";
            NameValuePair param9 = new BasicNameValuePair(
                    "bankcard_acctype", type);
            params.add(param9);
            RequestHelper.getWithLogin(this, params,
                    ApiEndpoints.createBankcardPath, new ApiCallback<String>() {

                        @Override
                        public void onException(final ApiException exp) {
                            // On a request exception, only message 10001 is posted to handler.
                            handler.sendEmptyMessage(10001);
                        }

                        @Override
                        public void onComplete(
                                String response) {
                            // Cleared first, so every completed response, whether it succeeds or
                            // fails, allows another submission.
                            isRequestServer = false;
                            // An empty body or one that JsonParser turns into null both post
                            // message 10002.
                            if (TextUtils.isEmpty(response)) {
                                handler.sendEmptyMessage(10002);
                                return;
                            }
                            SimpleModel m = new JsonParser()
                                    .fromJson(response,
                                            SimpleModel.class);
                            if (m == null) {
                                handler.sendEmptyMessage(10002);
                                return;
                            }
                            // Code 0 means success. The server message is shown if present;
                            // otherwise the update or add string is shown, chosen by model. Then
                            // result -1 (Activity.RESULT_OK) is set and the screen closes.
                            if (m.code == 0) {
                                if (model == 1) {
                                    if (!TextUtils.isEmpty(m.message)) {
                                        AppToast.showLongToast(m.message);
                                    } else {
                                        AppToast.makeToastFromResource(
                                                        ActivityBankCardBindNew.this.getApplicationContext(),
                                                        R.string.bank_cards_update_success,
                                                        0).show();
                                    }
                                    setResult(-1);
                                    finish();
                                } else {
                                    if (!TextUtils.isEmpty(m.message)) {
                                        AppToast.showLongToast(m.message);
                                    } else {
                                        AppToast.makeToastFromResource(
                                                        ActivityBankCardBindNew.this.getApplicationContext(),
                                                        R.string.bank_cards_add_success,
                                                        0).show();
                                    }
                                    setResult(-1);
                                    finish();
                                }
                                return;
                            }
                            // Reached only with a non-zero code; a non-empty server message is
                            // shown as a toast.
                            if (m != null
                                    && !TextUtils
                                    .isEmpty(m.message)) {
                                AppToast.makeToast(ActivityBankCardBindNew.this.getApplicationContext(),
                                        m.message,
                                        0).show();
                                return;
                            }
                            // A non-zero code with no message falls through to message 10002.
                            handler.sendEmptyMessage(10002);
                        }
                    });
        }
    }



    /**
     * The base class's setup hooks are left empty; this screen does its setup in getView and
     * setListener, called from onCreate.
     */
    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    /**
     * 请求验证码
     */
    private void getCaptcha() {
        // The countdown starts before the request is sent, so the button is disabled right away;
        // either failure path below cancels it.
        startMobileTime();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The same source value is sent in both bind and change modes.
        NameValuePair param0 = new BasicNameValuePair("source",
                "update_bankcard");
        params.add(param0);

        showDialog();
        // Unlike the region and submit requests, this one goes through RequestHelper.get rather
        // than getWithLogin.
        RequestHelper.get(this, params, ApiEndpoints.bankcardSmsCodePath,
                new ApiCallback<String>() {

                    @Override
                    public void onException(final ApiException exp) {
                        dismissDialog();
                        cancelMobileTime();
                        AppToast.showError(exp, "获取验证码失败");
                    }

                    @Override
                    public void onComplete(String response) {
                        dismissDialog();
                        // A non-zero code stops the countdown, restores the button and shows the
                        // server's message; code 0 lets the countdown run.
                        CommonModel resp = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                        int ret = resp.code;
                        if (ret != 0) {
                            cancelMobileTime();
                            AppToast.showShortToast(resp.message);
                        }
                    }
                });

    }


    /**
     * 获取验证码后的倒计时
     */
    private void startMobileTime() {
        // Blocks further clicks and switches to the idle background while the countdown runs.
        tv_verify_code.setClickable(false);
        tv_verify_code.setBackgroundResource(R.drawable.edit_bg);// 设定背景
        if (mTimer != null)
            mTimer.start();
    }

    /**
     * 倒计时结束
     */
    private void resetVerifyButton() {
        // Shared by onFinish and cancelMobileTime, so the button looks the same whether the
        // countdown ends or is aborted.
        tv_verify_code.setClickable(true);
        tv_verify_code.setBackgroundResource(R.drawable.edit_bg_red);// 设定背景
        tv_verify_code.setText(getString(R.string.get_authcode));
    }

    /**
     * 取消倒计时
     */
    private void cancelMobileTime() {
        // CountDownTimer.cancel does not call onFinish, so the button is reset here explicitly.
        if (mTimer != null)
            mTimer.cancel();
        resetVerifyButton();
    }

    @Override
    public void onDestroy() {
        // The selector's listener is cleared so it no longer calls back into this activity once it
        // is destroyed.
        if (mQuhuaSel != null)
            mQuhuaSel.clearSelectListener();
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onSelected(String province, String city) {
        // The selector returns both values at once, and they overwrite whatever the fields held,
        // including values pre-filled in change mode.
        et_bank_cards_province.setText(province);
        et_bank_cards_city.setText(city);
    }

    /**
     * Supplies the wheel's rows: one centred black 20dp TextView per bank, showing bank_name.
     */
    protected class BankWheelAdapter extends BaseAdapter {

        ArrayList<BankModel> banks = null;
        int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int itemHeight = 50;

        Context context = null;

        public BankWheelAdapter(Context context) {
            this.context = context;
            // The 50dp row height is converted to pixels once, in the constructor, and used for
            // every row.
            itemHeight = (int) DensityUtils.dipToPx(context,itemHeight);
        }

        public void setBanks(ArrayList<BankModel> banks) {
            this.banks = banks;

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the wheel is empty until setBanks receives a list.
            return (this.banks != null) ? this.banks.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are not looked up through getItem or getItemId. getView indexes banks directly,
            // and the fling listener reads getSelectedItemPosition against mCountryList.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView itemView = null;

            // A new TextView is styled only when no recycled view is given; recycled views already
            // have this styling and only get their text replaced.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(itemWidth, itemHeight));
                itemView = ((TextView) convertView);
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                itemView.setTextColor(Color.BLACK);
            }

            if (itemView == null) {
                itemView = ((TextView) convertView);
            }

            // The position indexes banks directly, which is the same list as mCountryList, so the
            // wheel row and the fling listener's lookup match.
            Object item = this.banks.get(position);
            itemView.setText(((BankModel) item).bank_name);

            return convertView;
        }
    }

    /**
     * When a fling stops, item becomes the bank at the wheel's selected position. Besides onCreate
     * and the change-mode match, this is the only place item is replaced.
     */
    private TosGallery.GallerySelectionListener onEndFlingListener = new TosGallery.GallerySelectionListener() {
        @Override
        public void onItemSelected(TosGallery gallery) {
            // mCountryList is set to a list in onCreate, so this check only matters if a fling
            // happens before that.
            if (mCountryList != null) {
                item = mCountryList.get(gallery
                        .getSelectedItemPosition());
            }
        }
    };
}
