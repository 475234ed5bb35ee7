/*
 * Lets the user pick one shipping company and returns its name to the caller in the "express"
 * extra. The list arrives as JSON in the "logistics" extra. initViews adds a "其他物流公司" row, then
 * one row per list entry, marking entries whose display_switch is "0" as authorized. Every row is
 * kept in items, so onCheckClicked can check only the rows whose tag matches the tapped name. An
 * unauthorized row opens ActivityOfficialTransSetting, and when that screen returns
 * authorize=true, the matching row is rebound as authorized.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel.LogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ViewExpressItem.ExpressAuthState;
import com.valnorix.higirl.ui.my_order.send_goods.ViewExpressItem.ExpressItemListener;
import com.valnorix.higirl.ui.shop_setting.ActivityOfficialTransSetting;

import java.util.ArrayList;

public class ActivityTransport extends BaseActivity implements OnClickListener, ExpressItemListener {

	private OrderLogisticsModel logistics;
	/**
	 * This code is also used for the settings screen started from onUnauthorizedClicked.
	 */
	private final int requestCode = 1001;

	/**
	 * The caller's current choice, passed to every bind so the matching row can show as checked.
	 * It becomes null when no "default" extra was sent.
	 */
	private String defaultExpress = "";

	private ArrayList<ViewExpressItem> items = new ArrayList<ViewExpressItem>();

	private LinearLayout expressContainer;
	private LinearLayout officialContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String strJson = getIntent().getStringExtra("logistics");
		defaultExpress = getIntent().getStringExtra("default");

		if (!TextUtils.isEmpty(strJson)) {
			logistics = HiGirl.getInstance().getHelper().fromJson(strJson, OrderLogisticsModel.class);
		}
		setContentView(R.layout.activity_transport);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		expressContainer = (LinearLayout) findViewById(R.id.express);
		officialContainer = (LinearLayout) findViewById(R.id.express_official);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("发货");

		// The "other company" row goes in its own container with state NODEED, apart from the
		// official list.
		ViewExpressItem item = new ViewExpressItem(this).bind("其他物流公司", ExpressAuthState.NODEED, defaultExpress)
				.setListener(this);
		expressContainer.addView(item);
		items.add(item);

		if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
			for (LogisticsModel model : logistics.data) {
				item = new ViewExpressItem(this)
						.bind(model.title,
								"0".equals(model.display_switch) ? ExpressAuthState.YES : ExpressAuthState.NO,
								defaultExpress).setListener(this);
				officialContainer.addView(item);
				items.add(item);
			}
		} else {
			// The official section is hidden when the list is missing or empty.
			officialContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode && resultCode == RESULT_OK && null != data) {
			String companyName = data.getStringExtra("express");
			// authorize defaults to false, so a result without it rebinds nothing.
			boolean authorize = data.getBooleanExtra("authorize", false);

			if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
				for (LogisticsModel model : logistics.data) {
					if (authorize && !TextUtils.isEmpty(companyName) && null != model && model.title.equals(companyName)) {
						// The row is found by a tag equal to the company name, and the return
						// stops after the first rebind.
						for (int i = 0; i < officialContainer.getChildCount(); i++) {
							View view = officialContainer.getChildAt(i);
							Object tag = view.getTag();
							if (null != tag && companyName.equals(tag.toString())) {
								((ViewExpressItem) view).bind(companyName, authorize ? ExpressAuthState.YES
										: ExpressAuthState.NO, defaultExpress);
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
		findViewById(R.id.complete_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left:
			finish();
			break;
		case R.id.complete_btn:
			// Returns the tag of a checked row with RESULT_OK; if no row is checked, the tap does
			// nothing.
			for (ViewExpressItem item : items) {
				if (item.getChecked()) {
					Object object = item.getTag();
					if (null != object && !TextUtils.isEmpty(object.toString())) {
						Intent intent = new Intent();
						intent.putExtra("express", object.toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckClicked(String expressName) {
		if (!TextUtils.isEmpty(expressName)) {
			for (ViewExpressItem item : items) {
				Object object = item.getTag();
				// Every row is updated: rows whose tag equals the tapped name are checked and all
				// others are cleared.
				if (null != object && expressName.equals(object.toString())) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}
		}
	}

	@Override
	public void onUnauthorizedClicked(String expressName) {
		if (!TextUtils.isEmpty(expressName)) {
			if (null != logistics) {
				if (null != logistics && null != logistics.data && logistics.data.size() > 0) {
					for (LogisticsModel model : logistics.data) {
						// Only names present in the list open the settings screen; other names are
						// ignored.
						if (null != model && expressName.equals(model.title)) {
							Intent intent = new Intent(this, ActivityOfficialTransSetting.class);
							intent.putExtra("express", expressName);
							startActivityForResult(intent, requestCode);
						}
					}
				}
			}
		}
	}
}
