package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.model.ExpressItem;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Delivery route (物流路线) picker started with request 10060, the sibling of
 * ActivityPropertyPurchase; it returns RESULT_OK with "name", "value" and "type". With single == 1
 * the first tap returns; otherwise rows toggle, and confirm returns all checked routes joined by
 * commas. "values" holds the routes picked before, joined by commas.
 */
public class ActivityPropertyExpress extends BaseActivity {

	public static final int REQUEST_EXPRESS = 10060;

	private String values;
	private String type;
	private String title, tips;
	private ArrayList<ExpressItem> items;

	private ListView listView;
	private Button confirmButton;

	private int singleSelect;

	public static void startExpress(BaseActivity b, String title, String tips,
			String type, String values, ArrayList<ExpressItem> items,
			int single) {
		Intent i = new Intent(b, ActivityPropertyExpress.class);
		i.putParcelableArrayListExtra("list", items);
		i.putExtra("type", type);
		i.putExtra("values", values);
		i.putExtra("single", single);
		i.putExtra("title", title);
		i.putExtra("tips", tips);
		b.startActivityForResult(i, REQUEST_EXPRESS);
	}

	@Override
	protected void getViews() {
		setContentView(R.layout.activity_property_purchase);
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		items = intent.getParcelableArrayListExtra("list");
		values = intent.getStringExtra("values");
		type = intent.getStringExtra("type");
		singleSelect = intent.getIntExtra("single", 1);
		title = intent.getStringExtra("title");
		tips = intent.getStringExtra("tips");
		if (items != null) {
			String[] picked = TextUtils.isEmpty(values) ? new String[0] : values.split(",");
			for (ExpressItem item : items) {
				item.selected = 0;
				for (String s : picked) {
					if (!TextUtils.isEmpty(s) && s.equals(item.value)) {
						item.selected = 1;
						break;
					}
				}
			}
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText(title);
		listView = (ListView) findViewById(R.id.listView);
		confirmButton = (Button) findViewById(R.id.btn_sure);
		if (!TextUtils.isEmpty(tips)) {
			int padding = DensityUtils.dpToPx(this, 15);
			TextView tv = new TextView(this);
			tv.setText(tips);
			tv.setTextColor(getResources().getColor(R.color.common_999999));
			tv.setTextSize(12f);
			tv.setPadding(padding, padding, padding, padding);
			listView.addHeaderView(tv);
		}
		updateConfirmButton();
		listView.setAdapter(new ExpressAdapter());
	}

	@Override
	protected void setListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (items == null) {
					return;
				}
				StringBuilder names = new StringBuilder();
				StringBuilder vals = new StringBuilder();
				for (ExpressItem item : items) {
					if (item.selected == 1) {
						if (names.length() > 0) {
							names.append(",");
							vals.append(",");
						}
						names.append(item.name);
						vals.append(item.value);
					}
				}
				returnResult(names.toString(), vals.toString());
			}
		});
		findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void returnResult(String name, String value) {
		Intent i = new Intent();
		i.putExtra("name", name);
		i.putExtra("value", value);
		i.putExtra("type", type);
		setResult(RESULT_OK, i);
		finish();
	}

	private void updateConfirmButton() {
		int count = 0;
		if (items != null) {
			for (ExpressItem item : items) {
				if (item.selected == 1) {
					count++;
				}
			}
		}
		if (singleSelect != 1 && count > 0) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(getString(R.string.sure) + "(" + count + ")");
		} else {
			confirmButton.setVisibility(View.GONE);
		}
	}

	private class ExpressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ExpressItem item = items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityPropertyExpress.this)
						.inflate(R.layout.item_purchase, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_check);
			textView.setText(item.name);
			if (singleSelect == 1) {
				imageView.setVisibility(item.selected == 1 ? View.VISIBLE : View.GONE);
				imageView.setImageResource(R.drawable.checkbox_red);
			} else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(item.selected == 1 ? R.drawable.checkbox_red
						: R.drawable.checkbox_gray);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleSelect == 1) {
						returnResult(item.name, item.value);
					} else {
						item.selected = (item.selected + 1) % 2;
						notifyDataSetChanged();
						updateConfirmButton();
					}
				}
			});
			return convertView;
		}
	}
}
