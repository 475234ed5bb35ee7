/*
 * Edit-logistics screen for one order. It parses a LogisticsPackage from the "logistics" extra and
 * picks the form: a package with a company name and no flight number gets FragmentUpdateExpress,
 * and any other package gets FragmentUpdateFlight. Both fragments receive the package and the
 * order id. They call setTimeListener to show the shared date wheel, and back presses are ignored
 * while that wheel is open.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.ExpressOrderInfo.LogisticsPackage;
import com.valnorix.higirl.ui.my_order.send_goods.ActivitySendGoods.TimeSelectedListener;
import com.valnorix.higirl.ui.shop_setting.CalendarWheelView;
import com.valnorix.higirl.ui.shop_setting.CalendarWheelView.OnDateSelectListener;

public class ActivityUpdateExpress extends BaseActivity implements OnClickListener {

	private LogisticsPackage expressInfo; // 物流信息
	private String orderId; // 订单号

	private CalendarWheelView timeWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the extra is missing or empty, expressInfo stays null and initViews adds no fragment.
		if (null != getIntent()) {
			String expressStr = getIntent().getStringExtra("logistics");
			orderId = getIntent().getStringExtra("orderId");
			if (!TextUtils.isEmpty(expressStr)) {
				expressInfo = HiGirl.getInstance().getHelper().fromJson(expressStr, LogisticsPackage.class);
			}
		}
		setContentView(R.layout.activity_update_express);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		timeWheel = (CalendarWheelView) findViewById(R.id.timeWheel);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("修改物流");
		if (null != expressInfo) {
			Fragment fragment;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// For example, company "A" with an empty flightNo gets the domestic form. Any flight
			// number, or an empty company, gets the flight form.
			if (!TextUtils.isEmpty(expressInfo.logisticsCompany) && TextUtils.isEmpty(expressInfo.flightNo)) {// 国内物流
				fragment = new FragmentUpdateExpress();
				((FragmentUpdateExpress) fragment).setOrderInfo(expressInfo, orderId);
				transaction.replace(R.id.fragment, fragment);
			} else {// 国外物流
				fragment = new FragmentUpdateFlight();
				((FragmentUpdateFlight) fragment).setOrderInfo(expressInfo, orderId);
				transaction.replace(R.id.fragment, fragment);
			}
			transaction.commit();
		}
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the date wheel and hands the picked string to the listener, which may be null.
	 */
	public void setTimeListener(final TimeSelectedListener listener) {
		timeWheel.show(new OnDateSelectListener() {
			@Override
			public void onDateSelected(String selectDateTime) {
				if (null != listener) {
					listener.onTimeSelected(selectDateTime);
				}
			}
		}, true, false);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the wheel is showing; otherwise the default back handling runs.
		if (!timeWheel.isShowing()) {
			super.onBackPressed();
		}
	}
}
