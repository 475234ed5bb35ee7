/*
 * A horizontal strip of country tabs built from an ExpressLogisticsModel. setData inflates one tab
 * for each entry that has a country and a non-empty express list, tags each tab with its index in
 * data, and highlights index 0. setSelectedView removes the highlight from selectedView,
 * highlights the child at the given position and scrolls to it. onClick does the same and then
 * notifies the listener. selectedView is the state that these methods share.
 */
package com.valnorix.higirl.ui.my_order.send_goods;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.order.ExpressLogisticsModel;
import com.valnorix.higirl.background.model.order.ExpressLogisticsModel.Data;

public class ExpressCompanyHorizontalScrollView extends HorizontalScrollView implements OnClickListener {

	private Context context;
	private LayoutInflater inflater;

	private LinearLayout container;
	/**
	 * The tab currently shown in red with its line visible; the next selection removes that
	 * highlight.
	 */
	private View selectedView;

	private CountrySelectedListener listener;

	public interface CountrySelectedListener {
		public void onCountrySelected(int position);
	}

	public ExpressCompanyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public ExpressCompanyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpressCompanyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.express_company_horizontal_scrollview, this, true);

		container = (LinearLayout) findViewById(R.id.view_container);
	}

	public void setData(ExpressLogisticsModel expressModel) {
		// A null model, or one with no data, leaves the existing tabs untouched.
		if (null != expressModel && null != expressModel.data && expressModel.data.size() > 0) {
			container.removeAllViews();

			for (int i = 0; i < expressModel.data.size(); i++) {
				Data data = expressModel.data.get(i);
				if (null != data && !TextUtils.isEmpty(data.country) && null != data.express && data.express.size() > 0) {
					View view = inflater.inflate(R.layout.express_company_horizontal_list_item, null, true);
					TextView textView = (TextView) view.findViewById(R.id.country);
					textView.setText(data.country);

					// The tag is the index in the model's data, not in the container. For example,
					// if entry 1 is skipped, entry 2 is tagged 2 but becomes child 1.
					view.setTag(i);
					view.setOnClickListener(this);

					// Only data index 0 starts highlighted, so no tab starts highlighted when
					// entry 0 is skipped.
					if (i == 0) {
						View line = view.findViewById(R.id.country_line);
						textView.setTextColor(getResources().getColor(R.color.common_red));
						line.setVisibility(View.VISIBLE);
						selectedView = view;
					}
					container.addView(view);
				}
			}
		}
	}

	public void setSelectedView(int position) {
		if (null != selectedView) {
			TextView selectedText = (TextView) selectedView.findViewById(R.id.country);
			View selectedLine = selectedView.findViewById(R.id.country_line);
			if (null != selectedText && null != selectedLine) {
				selectedText.setTextColor(getResources().getColor(R.color.text_gray_656074));
				selectedLine.setVisibility(GONE);
			}
		}

		// The new tab is looked up by child index; a position at or past the child count
		// highlights nothing new.
		if (position < container.getChildCount()) {
			selectedView = container.getChildAt(position);
			if (null != selectedView) {
				TextView selectedText = (TextView) selectedView.findViewById(R.id.country);
				View selectedLine = selectedView.findViewById(R.id.country_line);
				if (null != selectedText && null != selectedLine) {
					selectedText.setTextColor(getResources().getColor(R.color.common_red));
					selectedLine.setVisibility(VISIBLE);
				}
			}
		}

		if (null != selectedView) {
			// Scrolls so the selected tab's left edge, taken from its x position, lines up with
			// the strip.
			smoothScrollTo((int) selectedView.getX(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		Object object = view.getTag();
		if (null != object) {
			// The tag is cast back to the Integer index stored in setData, and the same index is
			// passed to the listener.
			setSelectedView((Integer) object);

			if (null != listener) {
				listener.onCountrySelected((Integer) object);
			}
		}
	}

	public void setCountrySeletedListener(CountrySelectedListener listener) {
		this.listener = listener;
	}
}
