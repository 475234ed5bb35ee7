/*
 * Lets the user withdraw an amount to the bank card tied to their account. onCreate binds the
 * views and listeners, then requests the card detail. Its callback stores the result in
 * cardDetail, and showBankCard fills in the bank name, the last four digits and the bank icon. The
 * amount typed in amountEdit goes through submitWithdraw, from either the confirm button or the
 * keyboard's done action. The screen closes once the server sends back a reply that parses,
 * whatever its result code.
 */
package com.valnorix.higirl.ui.income;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.BankModel;
import com.valnorix.higirl.background.model.BankcardDetailModel;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBankCardWithDraw extends BaseActivity implements  View.OnClickListener{
	private TextView cardNumText;
	private TextView bankNameText;
	private EditText amountEdit;
	private ImageView leftBackIcon;
	private TextView titleView;
	private ImageView rightImage;
	/**
	 * Stays null until the card-detail reply parses; showBankCard runs only after a non-null parse
	 * with code 0, so it can read data without further checks.
	 */
	private BankcardDetailModel cardDetail;
	private ImageView bankIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		bindViews();
		bindListeners();
		// Runs last so that the views its callback fills are already bound.
		loadBankCard();
	}

	private void bindViews(){
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setText(R.string.my_bank);

		leftBackIcon = (ImageView) findViewById(R.id.tv_head_left);
		rightImage = (ImageView) findViewById(R.id.right_image);
		rightImage.setVisibility(View.GONE);
		findViewById(R.id.bankCardContainer).setBackgroundColor(0xFFFFFFFF);
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		cardNumText  = (TextView) findViewById(R.id.bank_cards_num);
		bankNameText = (TextView) findViewById(R.id.bank_name);

		// 隐藏状态
		findViewById(R.id.bank_state).setVisibility(View.GONE);
		// 隐藏箭头
		findViewById(R.id.icon_arrow).setVisibility(View.GONE);

		amountEdit  = (EditText) findViewById(R.id.withdraw_howmany);
	}

	private void bindListeners(){
		leftBackIcon.setOnClickListener(this);
		amountEdit.setOnClickListener(this);
		// 设置默认自带键盘的"完成"按钮响应事件
		amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE is reported as consumed; any other editor action returns
				// false and keeps the default handling.
				boolean hadled = false;
				if(actionId ==  EditorInfo.IME_ACTION_DONE){

					//隐藏键盘
					CommonUtils.hideKeyboard(ActivityBankCardWithDraw.this,v);
					// Uses the same path as the confirm button, so both entry points get the same
					// amount checks.
					submitWithdraw();
					hadled = true;
				}
				return hadled;
			}
		});
		findViewById(R.id.btn_withdrawals_ok).setOnClickListener(this);
	}

	/**
	 * 显示银行卡信息
	 */
	private void showBankCard(){
		// The bank code is shown as the name at first; it is replaced only if the bank-list lookup
		// below finds a matching code.
		String openingBank = cardDetail.data.opening_bank_code;
		bankNameText.setText(openingBank);

		// Shows only the last four digits; for example "6222021234567890" gives "尾号7890储蓄卡". A
		// number shorter than four characters or an empty one leaves the text blank.
		if (!TextUtils.isEmpty(cardDetail.data.bankcard_no) && cardDetail.data.bankcard_no.length() >= 4) {
			String num = cardDetail.data.bankcard_no.substring(cardDetail.data.bankcard_no.length() - 4, cardDetail.data.bankcard_no.length());
			cardNumText.setText("尾号" + num + "储蓄卡");

		} else {
			cardNumText.setText("");
		}


		// The card's own image URL takes priority; the stored bank list is searched only when that
		// URL is empty.
		if (!TextUtils.isEmpty(cardDetail.data.pic_url)) {
			ImageWrapper.with(this).load(cardDetail.data.pic_url).into(bankIcon);
		} else {
			// 按银行代码在银行列表里查找
			List<BankModel> banks = AppPrefs.getBankList();
			// The first bank whose bank_code matches supplies both the display name and the icon.
			// With no match, the code stays as the name and the icon is not loaded.
			for (BankModel bankModel : banks) {
				if (openingBank.equals(bankModel.bank_code)){
					bankNameText.setText(bankModel.bank_name);
					// 加载图片
					ImageWrapper.with(this).load(bankModel.picurl).into(bankIcon);
					break;
				}
			}

		}
	}

	/**
	 * 加载银行卡信息
	 */
	private void loadBankCard(){
		// Sends an empty parameter list; the reply is handled in handleResponse, while errors only
		// show a toast and leave the card area as laid out.
		RequestHelper.getWithLogin(this, new ArrayList<NameValuePair>(), ApiEndpoints.bankcardDetailPath, new ApiCallback<String>() {
			@Override
			public void onComplete(String o) {
				handleResponse(o);
			}

			@Override
			public void onException(ApiException e) {
				AppToast.showError(e, "获取银行卡信息失败");
			}

			public void handleResponse(String result) {
				cardDetail = HiGirl.getInstance().getHelper().parseJson(result, BankcardDetailModel.class);
				if (cardDetail == null) {
					AppToast.showShortToast("数据错误");
					return;
				}
				// Code 0 means success; any other code shows the server's message and skips
				// filling the card views.
				if (cardDetail.code == 0){
					showBankCard();
				} else {
					AppToast.showShortToast(cardDetail.message);
				}
			}
		});
	}

	/**
	 * These BaseActivity hooks stay empty because this activity binds its views and listeners
	 * itself in onCreate.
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

	@Override
	public void onClick(View view) {
		// Clicks on amountEdit also arrive here but match no case. The back button hides the
		// keyboard before finishing.
		switch (view.getId()){
			case R.id.tv_head_left:
				//隐藏键盘
				CommonUtils.hideKeyboard(ActivityBankCardWithDraw.this,view);
				finish();
				break;
			case R.id.btn_withdrawals_ok:
				submitWithdraw();
				break;
		}
	}

	private void submitWithdraw(){
		String withDrawAmountStr = amountEdit.getText().toString();

		if(TextUtils.isEmpty(withDrawAmountStr)){
			AppToast.showLongToast("请输入提现金额");
			return;
		}
		// A lone "." is rejected here so it never reaches Double.valueOf below.
		if (".".equals(withDrawAmountStr)){
			AppToast.showLongToast("请输入提现金额");
			return;
		}
		double withDrawAmount = Double.valueOf(withDrawAmountStr);
		// For example "0.001" parses to 0.001 and is refused, while "0.01" passes.
		if (withDrawAmount < 0.01){
			AppToast.showShortToast("提现金额不能少于0.01");
			return;
		}

		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("shop_id", HiGirl.getInstance().getAccount().shop_id));
		// Sends the text as typed rather than the parsed double, so "5.0" goes to the server as
		// "5.0".
		nvps.add(new BasicNameValuePair("withdraw_amount_sum", withDrawAmountStr));
		RequestHelper.getWithLogin(this, nvps, ApiEndpoints.withdrawPath, new ApiCallback<String>() {
			@Override
			public void onComplete(String o) {
				handleResponse(o);
			}

			@Override
			public void onException(ApiException e) {
				AppToast.showError(e,"提现失败");
			}

			public void handleResponse(String result){
				CommonModel model = HiGirl.getInstance().getHelper().parseJson(result, CommonModel.class);
				if(model != null){
					// The screen closes on success and on a server error code alike; only an
					// unparseable reply leaves it open.
					if (model.code == 0) {
						AppToast.showShortToast("提现申请成功");
						finish();
					} else {
						AppToast.showShortToast(model.message);
						finish();
					}
				} else {
					AppToast.showShortToast("数据错误");
				}
			}
		});
	}
}
