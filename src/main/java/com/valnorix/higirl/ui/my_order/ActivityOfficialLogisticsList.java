/*
 * Shows the warehouse entries passed in as JSON and lets the user pick one, returning it to the
 * caller as JSON. onCreate parses the "logistics" extra into a LogisticsModel and keeps its
 * warehouse list, and the anonymous adapter reads that list to build one row per entry. Tapping a
 * row serializes that entry back under "logistics_info", sets RESULT_OK and closes the screen. The
 * back button closes without setting a result.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.main.BaseActivity;

import java.util.List;

/**
 * 仓储列表
 */
public class ActivityOfficialLogisticsList extends BaseActivity implements View.OnClickListener {

	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Stays null when the extra is missing or empty, fails to parse, or has no warehouse list; the
	 * adapter then reports zero rows.
	 */
	private List<OrderLogisticsModel.LogisticsInfo> logisticsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String logisticsString = getIntent().getStringExtra("logistics");
		if (!TextUtils.isEmpty(logisticsString)) {
			OrderLogisticsModel.LogisticsModel model = HiGirl.getInstance().getHelper().fromJson(logisticsString, OrderLogisticsModel.LogisticsModel.class);
			if (model != null) {
				if (model.warehouse != null) logisticsList = model.warehouse;
			}
		}
		// The inflater must exist before the list asks the adapter for rows, because getView uses
		// it to create item views.
		inflater = LayoutInflater.from(this);
		// The layout is set before super.onCreate because the findViewById calls in the overrides
		// return null until a layout is present.
		setContentView(R.layout.activity_official_logistics_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getViews() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("仓储列表");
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

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return logisticsList == null ? 0 : logisticsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end of the list yield null rather than throwing.
			return logisticsList != null && logisticsList.size() > position
					? logisticsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (logisticsList != null && logisticsList.size() > position) {
				final OrderLogisticsModel.LogisticsInfo info = logisticsList.get(position);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_official_logistics_item, null, true);
				}
				TextView transTitle = (TextView) convertView.findViewById(R.id.official_trans_title);
				transTitle.setText("仓库：" + info.stock_name);
				TextView transAddress = (TextView) convertView.findViewById(R.id.official_trans_address);
				transAddress.setText("寄送地址：" + info.stock_addr);
				TextView transZipCode = (TextView) convertView.findViewById(R.id.official_trans_zipcode);
				transZipCode.setText("邮编：" + info.stock_zipcode);
				TextView transSender = (TextView) convertView.findViewById(R.id.official_trans_sender);
				transSender.setText("收件人：" + info.sender);
				// The listener is replaced on every bind, so a recycled row always reports the
				// entry it currently shows, not the one it was first created for.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultIntent = new Intent();
						String infoModel = HiGirl.getInstance().getHelper().toJson(info);
						resultIntent.putExtra("logistics_info", infoModel);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				});
			}
			return convertView;
		}
	};

}
