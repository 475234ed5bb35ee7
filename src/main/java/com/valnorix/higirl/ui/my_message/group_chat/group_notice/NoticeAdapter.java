/*
 * Turns the filtered notice list into swipeable rows for ActivityGroupNotice. createView builds a
 * row whose trash button calls the activity's deleteNotice, and bindView fills in the content and
 * the formatted time range.
 */
package com.valnorix.higirl.ui.my_message.group_chat.group_notice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_message.group_chat.group_notice.NoticeResponse.NoticeItem;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.swipe.SwipeLayout;
import com.valnorix.higirl.widget.swipe.SwipeLayoutListener;

import java.util.List;

public class NoticeAdapter extends com.valnorix.higirl.widget.swipe.SwipeListAdapter {

	/**
	 * Keeps the caller's list itself rather than a copy; the activity builds a new adapter on each
	 * load.
	 */
	public NoticeAdapter(ActivityGroupNotice context, List<NoticeItem> notices) {
		activity = context;
		this.notices = notices;
		
	}

	private ActivityGroupNotice activity;
	private List<NoticeItem> notices;


	@Override
	public int getSwipeLayoutId(int position) {
		return R.id.swipe;
	}

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	@Override
	public View createView(final int position, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.notice_listview_item, null);
		((SwipeLayout) view.findViewById(getSwipeLayoutId(position)))
				.addSwipeLayoutListener(new SwipeLayoutListener() {

					@Override
					public void onLayoutEvent(SwipeLayout swipeLayout) {
						swipeLayout.findViewById(R.id.trash);
					}
				});
		// The handler deletes the notice at the position this row was created for; bindView does
		// not replace it.
		view.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				activity.deleteNotice(getNotice(position));
			}
		});
		return view;
	}

	/**
	 * startTime and endTime are parsed with Long.valueOf before formatting, so a non-numeric value
	 * throws NumberFormatException.
	 */
	@Override
	public void bindView(int position, View convertView) {
		((TextView) convertView.findViewById(R.id.tvnotice)).setText(getNotice(
				position).content);
		((TextView) convertView.findViewById(R.id.tvtime))
				.setText(CommonUtils.formatDateTime(Long.valueOf(getNotice(position).startTime))+"\u81f3"+CommonUtils.formatDateTime(Long.valueOf(getNotice(position).endTime)));
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getNotice itself does no bounds or null check.
		return notices == null ? 0 : notices.size();
	}

	public NoticeItem getNotice(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
