/*
 * Single tracking-record row: setData shows the record's time, formatted by
 * FormatUtils.formatTime, and its message in the two text views inflated at construction.
 */
package com.valnorix.higirl.ui.my_order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.FormatUtils;

public class ViewExpressInfoItem extends LinearLayout {
	
	private TextView timeView;
	private TextView messageView;
	
	public ViewExpressInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ViewExpressInfoItem(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_express_info_item_view, this);
		timeView = (TextView)findViewById(R.id.time);
		messageView = (TextView)findViewById(R.id.message);
	}
	
	public void setData(ExpressOrderInfo.TrackingRecord record) {
		// record must be non-null, because its fields are read without a check.
		String time = FormatUtils.formatTime(record.trackingTime);
		timeView.setText(time);
		messageView.setText(record.trackingMessage);
	}
}
