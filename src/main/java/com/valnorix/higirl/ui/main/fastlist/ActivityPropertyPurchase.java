/*
 * Shows a list of purchase options with the earlier picks already checked, and returns the choice
 * to the caller. In single mode (single == 1) a tap returns that option at once. In multiple mode
 * taps toggle checkboxes, and a confirm button showing the count returns comma-joined names and
 * values. Subclasses can reuse the Intent building and result methods with their own screen class.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.os.Bundle;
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
import com.valnorix.higirl.ui.main.model.PurchaseItem;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;

public class ActivityPropertyPurchase extends BaseActivity {

	/**
	 * Comma-joined earlier picks, matched against each item's value.
	 */
	protected String values;
	/**
	 * Echoed back unchanged in the result extras.
	 */
	protected String type;
	private String title, tips;
	protected ArrayList<PurchaseItem> items;

	private ListView listView;
	protected Button confirmButton;

	/**
	 * 1 means single choice with the check icons hidden; any other value means multiple choice.
	 */
	protected int singleSelect;

	public static void startPurchase(BaseActivity b, String title, String tips,
			String type, String values, ArrayList<PurchaseItem> items,
			int single) {
		// The caller matches its result against request code 10050.
		b.startActivityForResult(intent(b, ActivityPropertyPurchase.class, title, tips, type, values, items, single), 10050);
	}

	/** The picker's Intent: the options, the earlier picks ("values"), single or multiple choice, the heading. */
	protected static Intent intent(BaseActivity b, Class<? extends ActivityPropertyPurchase> screen, String title,
			String tips, String type, String values, ArrayList<? extends PurchaseItem> items, int single) {
		Intent i = new Intent(b, screen);
		i.putParcelableArrayListExtra("list", items);
		i.putExtra("type", type);
		i.putExtra("values", values);
		i.putExtra("single", single);
		i.putExtra("title", title);
		i.putExtra("tips", tips);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntentData();
		setContentView(R.layout.activity_property_purchase);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void getIntentData() {
		Intent intent = getIntent();
		items = intent.getParcelableArrayListExtra("list");
		values = intent.getStringExtra("values");
		type = intent.getStringExtra("type");
		// A missing extra defaults to single choice.
		singleSelect = intent.getIntExtra("single", 1);
		title = intent.getStringExtra("title");
		tips = intent.getStringExtra("tips");
		markPicked();
	}

	/** Checks the options named in values (the earlier picks joined by commas). */
	protected void markPicked() {
		// The break stops later parts from resetting a match to 0. With "a,b", item "b" gets 0
		// at "a", then 1 at "b".
		if (!TextUtils.isEmpty(values) && null != items) {
			// When values is non-empty every item is overwritten, so an incoming selected flag is
			// kept only if it matches; empty parts never match. When values is empty, items keep
			// the flags they arrived with.
			String[] selectes = values.split(",");
			for (PurchaseItem item : items) {
				for (String s : selectes) {
					item.selected = !TextUtils.isEmpty(s)&&s.equals(item.value) ? 1 : 0;
					if (item.selected==1) {
						break;
					}
				}
			}
		}
	}

	@Override
	protected void getViews() {

	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText(title);
		listView = (ListView) findViewById(R.id.listView);
		confirmButton = (Button) findViewById(R.id.btn_sure);
		// 设置特殊说明
		if(!TextUtils.isEmpty(tips)){
			int padding = DensityUtils.dpToPx(this, 15);
			TextView tv = new TextView(this);
			tv.setText(tips);
			tv.setTextColor(getResources().getColor(R.color.common_999999));
			tv.setTextSize(12f);
			tv.setPadding(padding,padding,padding,padding);
			listView.addHeaderView(tv);
		}
		// The button stays hidden until at least one item is selected.
		updateConfirmButton();
		listView.setAdapter(new PurchaseAdapter());
	}

	@Override
	protected void setListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (items != null) {
					// Each pick is appended with a trailing comma that is trimmed below. For
					// example, selected X(1) and Y(2) give "X,Y" and "1,2".
					StringBuffer names = new StringBuffer();
					StringBuffer value = new StringBuffer();
					for (PurchaseItem item : items) {
						if (item.selected > 0) {
							names.append(item.name).append(",");
							value.append(item.value).append(",");
						}
					}
					// With nothing selected, name and value are null.
					String name = names.length() == 0 ? null : names.substring(0, names.length() - 1);
					String _v = value.length() == 0 ? null : value.substring(0, value.length() - 1);
					confirm(name, _v);
				}
			}
		});
		findViewById(R.id.tv_head_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/** The confirm button's result: with nothing selected (null) still RESULT_OK, but without name, value or type. */
	protected void confirm(String name, String value) {
		Intent i = new Intent();
		if (name != null) {
			i.putExtra("name", "" + name);
			i.putExtra("value","" + value);
			i.putExtra("type", type);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	/** A tap in single mode returns that option at once. */
	protected void picked(PurchaseItem item) {
		Intent i = new Intent();
		i.putExtra("value", ""+item.value);
		i.putExtra("name", ""+item.name);
		i.putExtra("type", type);
		setResult(RESULT_OK, i);
		finish();
	}

	protected void showCheck(ImageView imageView, PurchaseItem item) {
		if (singleSelect == 1) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			if (item.selected == 1) {
				imageView.setImageResource(R.drawable.checkbox_red);
			} else {
				imageView.setImageResource(R.drawable.checkbox_gray);
			}
		}
	}

	/**
	 * Counts items whose selected is 1 and shows the count in the button label, for example "(2)"
	 * after the sure text; a count of zero hides the button.
	 */
	protected void updateConfirmButton() {
		int count = 0;
		if (items != null) {
			for (PurchaseItem item : items) {
				count = item.selected == 1 ? count + 1 : count;
			}
		}
		if (count > 0) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(getString(R.string.sure) + "(" + count + ")");
		} else {
			confirmButton.setVisibility(View.GONE);
		}

	}

	/**
	 * getItem returns null and getItemId returns 0, so rows read items by position directly.
	 */
	private class PurchaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PurchaseItem item = items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityPropertyPurchase.this)
						.inflate(R.layout.item_purchase, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_check);

			textView.setText(item.name);
			showCheck(imageView, item);
			// The listener is set on every bind, so a recycled row acts on its current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleSelect == 1) {
						picked(item);
					} else {
						// Toggles between 0 and 1: (0+1)%2 is 1 and (1+1)%2 is 0.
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
