/*
 * Shows the user's income screen: a withdrawable figure and a bill total fetched from the
 * bill-summary endpoint, a deposit balance from the guaranty-account endpoint, and rows leading to
 * the income detail, withdrawal history, bank card and deposit screens. The summary is reloaded in
 * every onResume, while deposits load once in onCreate. Both responses are kept in fields
 * (withdrawableAmount and depositsModel) that the click handlers read later. The withdraw button
 * first asks the server for the agreement status and only then picks between the bank card screen,
 * a no-funds toast, the withdrawal screen or the agreement web page.
 */
package com.valnorix.higirl.ui.income;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.SummaryModel;
import com.valnorix.higirl.background.model.WithdrawStatusModel;
import com.valnorix.higirl.ui.income.deposits.ActivityMyDeposits;
import com.valnorix.higirl.ui.income.deposits.DepositSummaryResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Income module
 *
 */
public class ActivityInCome extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private TextView incomeTipsView;
    private TextView incomeView;
    /**
     * Remainder from the last summary response, kept as text. It stays empty until a summary
     * arrives, and an empty remainder is stored as "0", so checkWithdraw treats both cases as
     * nothing to withdraw.
     */
    String withdrawableAmount = "";

    private View withdrawButton;
    private View totalIncomeView;

    private JumpVIew withdrawRecordView;
    private JumpVIew bankCardView;

    private JumpVIew depositsView;

    private TextView billTotalView;

    private JsonParser jsonParser = new JsonParser();
    /**
     * Last parsed deposit response; it is null until loadDeposits completes, and while it is null
     * a tap on the deposits row does nothing.
     */
    private DepositSummaryResponse depositsModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income);
        super.onCreate(savedInstanceState);
        loadDeposits();
    }

    @Override
    protected void getViews() {
        hideSoftInputOutsideEditText();
        titleView = (TextView) findViewById(R.id.tv_head_title);
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView.setText("我的收入");

        incomeView = (TextView) findViewById(R.id.tv_income);
        incomeTipsView = (TextView) findViewById(R.id.tv_income_tips);

        withdrawButton = findViewById(R.id.withdraw);
        totalIncomeView = findViewById(R.id.totalincome);
        withdrawRecordView = (JumpVIew) findViewById(R.id.withdrawrecord);

        bankCardView = (JumpVIew) findViewById(R.id.mybankcard);
        depositsView = (JumpVIew) findViewById(R.id.mydeposits);

        billTotalView = (TextView) findViewById(R.id.bill_total);
    }

    @Override
    protected void initViews() {
        if (HiGirl.serverConfig != null && HiGirl.serverConfig.data != null) {
            incomeTipsView.setText(HiGirl.serverConfig.data.withdraw_notice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the figures update after the user returns from the withdrawal or
        // bank card screens.
        loadSummary();
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        totalIncomeView.setOnClickListener(this);
        withdrawRecordView.setOnClickListener(this);
        bankCardView.setOnClickListener(this);
        depositsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.withdraw:
                checkWithdraw();
                break;
            case R.id.totalincome:
                startActivity(new Intent(ActivityInCome.this, ActivityInComeDetailNew.class));
                break;
            case R.id.withdrawrecord:
                startActivity(new Intent(ActivityInCome.this, ActivityBankCardWithDrawHistory.class));
                break;
            case R.id.mybankcard:
                startActivity(new Intent(ActivityInCome.this, ActivityBankCard.class));
                break;
            case R.id.mydeposits:
                // The deposit screen receives the balance, lack, tips flag and detail URL straight
                // from the cached response, so it shows what was loaded when this activity was
                // created rather than fresh data.
                if (depositsModel != null && depositsModel.data != null) {
                    ActivityMyDeposits.start(this, depositsModel.data.balance, depositsModel.data.lack, depositsModel.data.showTips, depositsModel.data.showDetailUrl);
                }
                break;
            default:
                break;
        }
    }

    private void checkWithdraw() {
        RequestHelper.getWithLogin(this, null, ApiEndpoints.agreementStatusPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String apiResult) {
                handleResponse(apiResult);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint),
                        Toast.LENGTH_SHORT).show();
            }

            // Decision order: the server must report success, then agreement. With agreement, a
            // missing bank card sends the user to add one first; with a card, a zero or empty
            // withdrawableAmount shows a toast; otherwise the withdrawal screen opens. Without
            // agreement, the agreement page opens in a web view only when the server supplied its
            // URL, and when the status is not a success nothing happens.
            public void handleResponse(String response) {
                WithdrawStatusModel status = jsonParser.parse(response, WithdrawStatusModel.class);
                if (status.isSuccess()) {
                    if (status.isAgree()) {
                        // The card check reads the locally held account, not this response.
                        if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().bankcard)) {
                            AppToast.showLongToast(getString(R.string.bank_no_card));
                            Intent intentGoBank = new Intent(ActivityInCome.this, ActivityBankCard.class);
                            startActivity(intentGoBank);
                        } else if ("0".equals(withdrawableAmount) || "0.00".equals(withdrawableAmount)
                                || TextUtils.isEmpty(withdrawableAmount)) {
                            // The amount is compared as text: "0", "0.00" and empty count as
                            // nothing to withdraw, e.g. a summary with an empty remainder stores
                            // "0" and lands here.
                            AppToast.showLongToast(getString(R.string.no_withdraws));
                        } else {
                            Intent intent = new Intent(ActivityInCome.this, ActivityBankCardWithDraw.class);
                            startActivity(intent);
                        }
                    } else if (!TextUtils.isEmpty(status.getAgreementUrl())) {
                        startActivity(WebIntents.createIntent(ActivityInCome.this, status.getAgreementUrl()));
                    }
                }
            }
        });
    }

    private void loadSummary() {
        List<NameValuePair> params = new ArrayList<>();
        RequestHelper.getWithLogin(this, params, ApiEndpoints.billSummaryPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String apiResult) {
                handleResponse(apiResult);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.makeToast(getApplicationContext(),
                        getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            }

            // On code 0 the extractable amount fills the income figure, the remainder is cached
            // for checkWithdraw and the bill total fills its row; both shown amounts go through
            // FormatUtils.formatAmount behind the currency prefix. Any other code only shows the
            // server message.
            public void handleResponse(String response) {
                SummaryModel summary = jsonParser.parse(response, SummaryModel.class);
                if (summary.code == 0) {
                    incomeView.setText(getResources().getString(R.string.rmb)
                            + FormatUtils.formatAmount(summary.data.bill_extractable));
                    // An empty remainder becomes "0" so the withdraw check has a definite value.
                    if (TextUtils.isEmpty(summary.data.remainder)) {
                        withdrawableAmount = "0";
                    } else {
                        withdrawableAmount = summary.data.remainder;
                    }

                    billTotalView.setText(getResources().getString(R.string.rmb)
                            + FormatUtils.formatAmount(summary.data.bill_total));

                } else {
                    AppToast.showShortToast(summary.message);
                }
            }
        });
    }

    private void loadDeposits() {
        List<NameValuePair> params = new ArrayList<>();
        RequestHelper.getWithLogin(this, params, ApiEndpoints.guarantyAccountQueryPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String apiResult) {
                handleResponse(apiResult);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.makeToast(getApplicationContext(),
                        getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            }

            public void handleResponse(String response) {
                depositsModel = jsonParser.parse(response, DepositSummaryResponse.class);
                // The parsed model is stored before any check, so even a response with a non-zero
                // code replaces the previous one and is what a deposits row click reads.
                if (depositsModel != null) {
                    if (depositsModel.code == 0) {
                        // The right-hand text of the deposits row changes only when a balance is
                        // present; an empty balance leaves whatever the row showed before.
                        if (depositsView != null && depositsModel.data != null && !TextUtils.isEmpty(depositsModel.data.balance)) {
                            depositsView.rightText.setText(getResources().getString(R.string.rmb) + depositsModel.data.balance);
                        }
                    } else {
                        AppToast.showShortToast(depositsModel.message);
                    }
                }
            }
        });
    }

}
