/*
 * Shows one income record that start passes as a JSON string in the "billitem" extra and that
 * onCreate parses back into a TradeRecord. getViews then fills in the title, signed amount, type,
 * remark, time, trade number and status from that record. The type row is hidden when its
 * description is empty.
 */
package com.valnorix.higirl.ui.income;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.FormatUtils;

/**
 * 账单详情Activity
 * 
 */
public class ActivityBillDetail extends BaseActivity implements View.OnClickListener {
	
	public static void start(Activity activity, String item){
		Intent intent = new Intent(activity,ActivityBillDetail.class);
		intent.putExtra("billitem", item);
		activity.startActivity(intent);
	}
	
	/**
	 * A placeholder only; onCreate replaces it with the parsed record.
	 */
	private TradeListResponse.TradeRecord billItem = new TradeListResponse().new TradeRecord();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		billItem = HiGirl.getInstance().getHelper().parseJson(getIntent().getStringExtra("billitem"),TradeListResponse.TradeRecord.class);
		if (billItem != null) {
			// The layout is set before super.onCreate, and getViews looks up its views by id, so
			// it relies on the layout already being in place.
			setContentView(R.layout.activity_bill_detail);
			super.onCreate(savedInstanceState);
		}
	}
	
	@Override
	protected void getViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText(R.string.income_detail_title);
		if (!TextUtils.isEmpty(billItem.busiTypeDesc)) {
			((TextView) findViewById(R.id.tv_bill_)).setText(billItem.busiTypeDesc);
		}
		if (!TextUtils.isEmpty(billItem.tradeAmount)) {
			bindMoney((TextView) findViewById(R.id.tv_bill_money), billItem);
		}
		if (!TextUtils.isEmpty(billItem.tradeTypeDesc)) {
			findViewById(R.id.billContainer).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_billtype_desc)).setText(billItem.tradeTypeDesc);
		}else{
			findViewById(R.id.billContainer).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_bill_desc)).setText(billItem.tradeRemark);
		((TextView) findViewById(R.id.tv_billtime_desc)).setText(FormatUtils.formatTime(Long.valueOf(billItem.tradeDate)));
		((TextView) findViewById(R.id.tv_bill_num_desc)).setText(billItem.tradeNo);
		TextView si = (TextView) findViewById(R.id.trade_status_desc);
		View iv = findViewById(R.id.trade_status_desc_iv);
		// Only status "10" shows the icon next to the status text; every other value, null
		// included, hides it.
		if ("10".equals(billItem.tradeStatus)) {
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
		si.setText(billItem.tradeStatusDesc);
	}
	
	@Override
	protected void initViews() {
	}
	
	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_head_left:
				finish();
				break;
		}
	}
	
	@Override 
	public void onBackPressed() {
		super.onBackPressed();
		finish();	
	}

	private void bindMoney(TextView tv, TradeListResponse.TradeRecord tr){
		if (tr != null) {
			String aString = "";
			// A direction of "1" gives a full-width minus and "2" a full-width plus; for example
			// "2" with "8.00" shows "＋8.00". Any other direction leaves the text empty.
			if ("1".equals(tr.tradeDir)) {
				aString = "－"+tr.tradeAmount;
			}
			if ("2".equals(tr.tradeDir)) {
				aString = "＋"+tr.tradeAmount;
			}
			tv.setText(aString);
		}
	}
}
