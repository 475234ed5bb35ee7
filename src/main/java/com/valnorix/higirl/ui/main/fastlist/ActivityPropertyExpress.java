/*
 * Reuses the purchase-option picker and overrides its hooks. markPicked sets the checks from
 * values, updateConfirmButton and showCheck adjust the single mode, and both picked and confirm
 * end in returnResult, which puts the extras and finishes. startExpress builds the Intent through
 * the parent's intent helper and starts it for REQUEST_EXPRESS, so the caller must match that code
 * in onActivityResult.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.model.ExpressItem;
import com.valnorix.higirl.ui.main.model.PurchaseItem;

import java.util.ArrayList;

/**
 * Delivery route (物流路线) picker started with request 10060, the sibling of
 * ActivityPropertyPurchase; it returns RESULT_OK with "name", "value" and "type". With single == 1
 * the first tap returns; otherwise rows toggle, and confirm returns all checked routes joined by
 * commas. "values" holds the routes picked before, joined by commas.
 */
public class ActivityPropertyExpress extends ActivityPropertyPurchase {

	public static final int REQUEST_EXPRESS = 10060;

	public static void startExpress(BaseActivity b, String title, String tips,
			String type, String values, ArrayList<ExpressItem> items,
			int single) {
		b.startActivityForResult(intent(b, ActivityPropertyExpress.class, title, tips, type, values, items, single), REQUEST_EXPRESS);
	}

	/** Only the routes in "values" are checked, none when it is empty. */
	@Override
	protected void markPicked() {
		if (items != null) {
			// Guarding the empty case keeps "" from being split into one empty piece. For example,
			// values "a,b" checks exactly the routes whose value is a or b.
			String[] picked = TextUtils.isEmpty(values) ? new String[0] : values.split(",");
			for (PurchaseItem item : items) {
				// Each item is reset first, so a selected flag that came with the item from JSON
				// does not survive. Only a match in values sets it to 1.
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

	/** In single mode a tap returns at once, so there is no confirm button. */
	@Override
	protected void updateConfirmButton() {
		super.updateConfirmButton();
		if (singleSelect == 1) {
			confirmButton.setVisibility(View.GONE);
		}
	}

	/** In single mode the route picked before keeps its mark. */
	@Override
	protected void showCheck(ImageView imageView, PurchaseItem item) {
		super.showCheck(imageView, item);
		if (singleSelect == 1) {
			// Replaces the parent's check display: the mark is visible only on the row already
			// selected, and it is always drawn with checkbox_red.
			imageView.setVisibility(item.selected == 1 ? View.VISIBLE : View.GONE);
			imageView.setImageResource(R.drawable.checkbox_red);
		}
	}

	/** With nothing checked, an empty name and value (and the type) all the same. */
	@Override
	protected void confirm(String name, String value) {
		// Nulls become empty strings, so the caller reads "" rather than a missing extra for name
		// and value.
		returnResult(name == null ? "" : name, value == null ? "" : value);
	}

	@Override
	protected void picked(PurchaseItem item) {
		returnResult(item.name, item.value);
	}

	private void returnResult(String name, String value) {
		Intent i = new Intent();
		i.putExtra("name", name);
		i.putExtra("value", value);
		i.putExtra("type", type);
		setResult(RESULT_OK, i);
		finish();
	}
}
