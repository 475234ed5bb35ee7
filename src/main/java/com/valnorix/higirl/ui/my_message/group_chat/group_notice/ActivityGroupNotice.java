/*
 * Lets a user view, add and delete the notices of one group. open stores the group id in a static
 * field before starting the screen, and onCreate then loads the list through loadNotices, whose
 * reply bindNotices filters and hands to NoticeAdapter. A set of wheels picks a date and time, and
 * the confirm button turns the choice into a display string and a seconds value in startTime or
 * endTime, depending on selectingStart. submitNotice validates the content and both times, posts
 * them, then reloads the list and clears the inputs. deleteNotice, called from the adapter, posts
 * a delete and reloads.
 */
package com.valnorix.higirl.ui.my_message.group_chat.group_notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.group_notice.NoticeResponse.NoticeItem;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.swipe.SwipeConfig;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.ArrayWheelAdapter;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.NumericWheelAdapter;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.WheelView;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityGroupNotice extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and must be set through open before the screen
	 * starts. loadNotices, submitNotice and deleteNotice all send this value as group_id.
	 */
	private static String groupId = "";
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView amPmWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	private View chooseTimeLayout;
	private TextView todayText;
	private ListView noticeList;
	private TextView confirmText;
	private TextView addNoticeText;
	private TextView endTimeText;
	private TextView startTimeText;
	private EditText contentEdit;
	// true while the time picker fills in the start time, false for the end time
	private boolean selectingStart = true;

	/**
	 * Seconds value from CommonUtils.parseChineseDateToSeconds for the chosen start. The empty
	 * string means none has been chosen yet, which submitNotice rejects; endTime below follows the
	 * same rule.
	 */
	private String startTime = "";

	private String endTime = "";

	private NoticeAdapter adapter;

	/**
	 * Sets the shared group id first, since onCreate of the new screen reads it straight away;
	 * nothing is passed through the Intent.
	 */
	public static void open(Activity context, String groupid) {
		groupId = groupid;
		Intent intent = new Intent(context, ActivityGroupNotice.class);
		context.startActivity(intent);
	}

	@Override
	protected void getViews() {
	}

	@Override
	protected void initViews() {
		findViewById(R.id.tv_head_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_title)).setText("\u6dfb\u52a0\u516c\u544a");
		noticeList = (ListView) findViewById(R.id.listview);
		View headview = LayoutInflater.from(this).inflate(
				R.layout.notice_listview_header, null);

		noticeList.addHeaderView(headview);

		chooseTimeLayout = findViewById(R.id.layoutChooseTime);
		todayText = (TextView) findViewById(R.id.todays);
		todayText.setText("\u4eca\u5929  "
				+ CommonUtils.getCurrentDateChinese());

		confirmText = (TextView) findViewById(R.id.yes);

		addNoticeText = (TextView) findViewById(R.id.tvaddnotice);
		endTimeText = (TextView) findViewById(R.id.et_endtime);

		startTimeText = (TextView) findViewById(R.id.et_begintime);

		contentEdit = (EditText) findViewById(R.id.et_notice_content);
		yearWheel = (WheelView) findViewById(R.id.wheelview_year);
		monthWheel = (WheelView) findViewById(R.id.wheelview_month);
		// The year and month listeners both ignore oldValue and newValue and read the current
		// items of both wheels. The day wheel is rebuilt from 1 to the length given by
		// CommonUtils.getDaysInMonth, then reset to its first item. dayWheel is read only when a
		// listener fires; it is assigned further down, before the setCurrentItem calls.
		yearWheel
				.addChangingListener(new com.valnorix.higirl.widget.wheelview.wheelviewnew.OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						dayWheel.setAdapter(new NumericWheelAdapter(
								1,
								CommonUtils.getDaysInMonth(
										Integer.valueOf(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())),
										Integer.valueOf(monthWheel.getAdapter().getItem(monthWheel
												.getCurrentItem())))));
						dayWheel.setCurrentItem(0);
					}
				});

		monthWheel
				.addChangingListener(new com.valnorix.higirl.widget.wheelview.wheelviewnew.OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						dayWheel.setAdapter(new NumericWheelAdapter(
								1,
								CommonUtils.getDaysInMonth(
										Integer.valueOf(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())),
										Integer.valueOf(monthWheel.getAdapter().getItem(monthWheel
												.getCurrentItem())))));
						dayWheel.setCurrentItem(0);
					}
				});

		dayWheel = (WheelView) findViewById(R.id.wheelview_days);
		amPmWheel = (WheelView) findViewById(R.id.wheelview_beforeafter);
		hourWheel = (WheelView) findViewById(R.id.wheelview_hours);
		minuteWheel = (WheelView) findViewById(R.id.wheelview_mins);
		yearWheel
				.setAdapter(new ArrayWheelAdapter<String>(
						getYearOptions()));
		yearWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
		yearWheel.setCurrentItem(0);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel("\u6708");
		monthWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
		// Starts with 31 days; the listeners above narrow it once the year or month changes.
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		dayWheel.setLabel("\u65e5");
		dayWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
		amPmWheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "\u4e0a\u5348", "\u4e0b\u5348" }));
		amPmWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
		amPmWheel.setCurrentItem(0);
		// Hours run 0 to 12 alongside the am/pm wheel; onClick adds 12 when the second am/pm item
		// is chosen.
		hourWheel.setAdapter(new NumericWheelAdapter(
				0, 12));
		hourWheel.setLabel("\u70b9");
		hourWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel("\u5206");
		minuteWheel.textSize = (int) getResources().getDimension(
				R.dimen.font_size);
	}

	/**
	 * Returns the current year alone, or the current and next year when the month is December,
	 * since Calendar.MONTH counts from 0 and 11 is its last month. For example, in December of
	 * year Y the wheel offers Y and Y+1, which lets a time in the following January be picked.
	 */
	private String[] getYearOptions() {
		String[] options = new String[1];
		Calendar instance = Calendar.getInstance();
		int year = instance.get(Calendar.YEAR);
		int month = instance.get(Calendar.MONTH);
		options[0] = "" + year;
		if (month == 11)
			options = new String[] {options[0], (year + 1)+""};
		return options;
	}

	@Override
	protected void setListeners() {
		addNoticeText.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.hideKeyboard(this, chooseTimeLayout);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both time fields open the same picker and differ only in selectingStart, which the
		// confirm branch reads to decide where the result goes. The content field is made
		// unclickable and loses focus while the picker is up, and the confirm branch gives both
		// back.
		case R.id.et_begintime:
			chooseTimeLayout.setVisibility(View.VISIBLE);
			chooseTimeLayout.bringToFront();
			selectingStart = true;
			CommonUtils.hideKeyboard(this, chooseTimeLayout);
			contentEdit.setClickable(false);
			contentEdit.clearFocus();
			break;
		case R.id.et_endtime:
			chooseTimeLayout.setVisibility(View.VISIBLE);
			chooseTimeLayout.bringToFront();
			selectingStart = false;
			CommonUtils.hideKeyboard(this, chooseTimeLayout);
			contentEdit.setClickable(false);
			contentEdit.clearFocus();
			break;
		case R.id.yes:
			contentEdit.setClickable(true);
			contentEdit.requestFocus();
			// Reads the shown text of every wheel and parses the numeric ones with
			// Integer.valueOf, so those wheels must keep numeric adapters.
			String ampmstr = amPmWheel.getAdapter().getItem(
					amPmWheel.getCurrentItem());
			int year = Integer.valueOf(yearWheel.getAdapter().getItem(
					yearWheel.getCurrentItem()));
			int month = Integer.valueOf(monthWheel.getAdapter().getItem(
					monthWheel.getCurrentItem()));
			int day = Integer.valueOf(dayWheel.getAdapter().getItem(
					dayWheel.getCurrentItem()));
			int hour = Integer.valueOf(hourWheel.getAdapter().getItem(
					hourWheel.getCurrentItem()));
			int min = Integer.valueOf(minuteWheel.getAdapter().getItem(
					minuteWheel.getCurrentItem()));
			// Builds the string in fixed-width fields: month, day and minute are padded to two
			// digits. The hour is padded too when the first am/pm item is chosen; otherwise 12 is
			// added without padding. For example, month 3, day 5, second item, hour 3 and minute 7
			// give the fields 03, 05, 15 and 07.
			String date = year + "\u5e74"
					+ (month < 10 ? "0" + month : "" + month) + "\u6708"
					+ (day < 10 ? "0" + day : "" + day) + "\u65e5"
					+ ("\u4e0a\u5348".equals(ampmstr)?  (hour < 10 ? "0" + hour : "" + hour):("" + (12+hour)))+ "\u65f6"
					+ (min < 10 ? "0" + min : "" + min) + "\u5206";
			// The same string is shown in the field and converted to seconds, so the stored value
			// comes from the text the user sees.
			if (selectingStart) {
				startTimeText.setText(date);
				startTime = CommonUtils.parseChineseDateToSeconds(date);
			} else {
				endTimeText.setText(date);
				endTime = CommonUtils.parseChineseDateToSeconds(date);
			}
			chooseTimeLayout.setVisibility(View.GONE);
			break;
		case R.id.tvaddnotice:
			submitNotice();
			break;

		case R.id.tv_head_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that views looked up with findViewById can be
		// found from that point on; loadNotices then starts the first fetch.
		setContentView(R.layout.acitivty_group_notice);
		super.onCreate(savedInstanceState);
		loadNotices();
	}

	/**
	 * Posts only group_id. On a reply whose code is 0, the list is replaced through bindNotices;
	 * any other code, or a null parse, leaves the old list in place. The dialog is dismissed on
	 * every reply.
	 */
	private void loadNotices() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("group_id", groupId));
		RequestHelper.postWithLogin(this, pairs, ApiEndpoints.groupNoticePath, new ApiCallback<String>() {

			@Override
			public void onComplete(String body) {
				handleResponse(body);
			}

			@Override
			public void onException(ApiException exception) {
				dismissDialog();
				AppToast.showError(exception, "\u83b7\u53d6\u7fa4\u516c\u544a\u5931\u8d25");

			}

			public void handleResponse(String body) {
				NoticeResponse response = HiGirl.getInstance().getHelper()
						.fromJson(body, NoticeResponse.class);
				if(response != null){
					if (response.code == 0) {
						bindNotices(response);
					}
				}
				dismissDialog();
			}
		});
	}

	/**
	 * Keeps only notices whose type is "1"; type "2" and any other type are dropped. The filtered
	 * list replaces response.data.notices, and a new adapter is built on each load rather than the
	 * old one being updated. For example, types 1, 2, 1 leave two rows.
	 */
	private void bindNotices(NoticeResponse response) {
		List<NoticeItem> notices = response.data.notices;
		List<NoticeItem> newNotices = new ArrayList<NoticeItem>();
		for(NoticeItem notice : notices){
			if("1".equals(notice.type)){
				newNotices.add(notice);
			}else if("2".equals(notice.type)){
				
			}
		}
		response.data.notices = newNotices;
		adapter = new NoticeAdapter(this, response.data.notices);
		noticeList.setAdapter(adapter);
		adapter.setMode(SwipeConfig.Mode.Single);
	}

	/**
	 * The checks run in order, and the first failure shows a toast and returns without a request.
	 * A submit fails if the content is empty after trimming or longer than 20 characters, if
	 * either time is missing, or if the start is not before the end. The progress dialog is shown
	 * only after all checks pass.
	 */
	private void submitNotice() {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			AppToast.showLongToast("\u8bf7\u8f93\u5165\u516c\u544a\u5185\u5bb9");
			return;
		}
		if (content.length() > 20) {
			AppToast.showLongToast("\u8bf7\u8f93\u5165\u516c\u544a\u5185\u5bb9\u592a\u591a");
			return;
		}
		if (TextUtils.isEmpty(startTime)) {
			AppToast.showLongToast("\u8bf7\u9009\u62e9\u516c\u544a\u5f00\u59cb\u65f6\u95f4");
			return;
		}
		if (TextUtils.isEmpty(endTime)) {
			AppToast.showLongToast("\u8bf7\u9009\u62e9\u516c\u544a\u7ed3\u675f\u65f6\u95f4");
			return;
		}
		// Compares the seconds values as numbers, so equal times are refused too; for example,
		// start 1000 and end 1000 fail.
		if (Long.valueOf(startTime) >= Long.valueOf(endTime)) {
			AppToast.showLongToast("\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4");
			return;
		}

		showDialog();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("group_id", groupId));
		pairs.add(new BasicNameValuePair("content", content));
		pairs.add(new BasicNameValuePair("start_time", startTime));
		pairs.add(new BasicNameValuePair("end_time", endTime));
		RequestHelper.postWithLogin(this, pairs, ApiEndpoints.createGroupNoticePath, new ApiCallback<String>() {

			@Override
			public void onComplete(String body) {
				handleResponse(body);
			}

			@Override
			public void onException(ApiException exception) {
				dismissDialog();
				AppToast.showError(exception, "\u6dfb\u52a0\u7fa4\u516c\u544a\u5931\u8d25");

			}

			// Shows the server message whatever the code, then reloads the list and clears the
			// inputs. On a failed request onException runs instead, so the typed content and times
			// stay for another try.
			public void handleResponse(String body) {
				NoticeResponse response = HiGirl.getInstance().getHelper()
						.fromJson(body, NoticeResponse.class);
				if (response != null) {
					AppToast.showLongToast(response.message);
				}
				dismissDialog();
				loadNotices();
				clearInputs();
			}
		});
	}

	/**
	 * Resets both the visible time fields and the stored seconds, so the next submit needs both
	 * times picked again.
	 */
	private void clearInputs() {
		contentEdit.setText("");
		startTimeText.setText("");
		endTimeText.setText("");
		startTime = "";
		endTime = "";
	}

	/**
	 * Called from the trash button in NoticeAdapter. It sends the item's contentId as notice_id
	 * and reloads the list after any reply.
	 */
	public void deleteNotice(NoticeItem item) {
		showDialog();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("group_id", groupId));
		pairs.add(new BasicNameValuePair("notice_id", item.contentId));
		RequestHelper.postWithLogin(this, pairs, ApiEndpoints.deleteGroupNoticePath, new ApiCallback<String>() {

			@Override
			public void onComplete(String body) {
				handleResponse(body);
			}

			@Override
			public void onException(ApiException exception) {
				dismissDialog();
				AppToast.showError(exception, "\u5220\u9664\u7fa4\u516c\u544a\u5931\u8d25");

			}

			public void handleResponse(String body) {
				NoticeResponse response = HiGirl.getInstance().getHelper()
						.fromJson(body, NoticeResponse.class);
				if (response != null) {
					AppToast.showLongToast(response.message);
				}
				dismissDialog();
				loadNotices();
			}
		});
	}

}
