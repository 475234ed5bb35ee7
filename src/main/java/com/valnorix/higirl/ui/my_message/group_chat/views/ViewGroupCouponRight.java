/*
 * Renders a coupon message as a right-aligned card, laid out like the left coupon view with the
 * margin on the other side. initView inflates the layout and sizes the card; setData fills the
 * time, name, avatar click handling and coupon details, cancels lookups from the previous bind and
 * starts two new ones. The sender lookup updates the name and avatar, while a lookup of the
 * group's accountId toggles the designer badge. setModel and setAccount should precede setData,
 * since both are read during it.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.math.BigDecimal;

public class ViewGroupCouponRight extends LinearLayout {
	private ImageView avatarView;
	private ImageView designerView;

	private TextView fromName;
	private TextView sendTimeText;

	private TextView couponUseTimeText;
	private FrameLayout backgroundFrame;
	private LinearLayout couponLayout;
	private TextView faceValueText;
	private TextView couponDescText;
	private TextView titleText;

	private UserInfoLoader.UserInfoCallback senderListener;
	private UserInfoLoader.UserInfoCallback designerListener;

	private Activity activity;

	private GroupChatMessage groupChatMessage;

	private View maxContainer;
	private LinearLayout timeContainer;
	private LinearLayout sendingContainer;
	private ProgressBar sendingProgress;
	private ImageView sendFailedView;
	private GroupChatResponse model;
	private Account account;
	private int couponWidth;

	public ViewGroupCouponRight(Context context) {
		super(context);
		initView(context);
	}

	public ViewGroupCouponRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewGroupCouponRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		activity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_right_coupon, this, true);

		backgroundFrame = (FrameLayout) findViewById(R.id.backGroupFL);
		couponLayout = (LinearLayout) findViewById(R.id.couponLL);

		titleText = (TextView) findViewById(R.id.title);
		faceValueText = (TextView) findViewById(R.id.faceValue);
		couponDescText = (TextView) findViewById(R.id.couponDesc);
		couponUseTimeText = (TextView) findViewById(R.id.couponUseTime);


		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		designerView = (ImageView) findViewById(R.id.ivDesigner);
		fromName = (TextView) findViewById(R.id.chat_from);
		// INVISIBLE keeps the name's space in the layout while hiding it; the bind and lookup
		// still set its text.
		fromName.setVisibility(View.INVISIBLE);
		sendTimeText = (TextView) findViewById(R.id.chat_send_time);

		maxContainer = findViewById(R.id.maxContainer);
		timeContainer = (LinearLayout) findViewById(R.id.timeLL);
		sendingContainer = (LinearLayout) findViewById(R.id.chat_sending);
		sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
		sendFailedView = (ImageView) findViewById(R.id.send_filed);

		// Four sevenths of the screen, e.g. 616 pixels on a 1080-pixel screen; the inner layout is
		// 10 narrower with a 10-pixel right margin.
		couponWidth = CommonUtils.getScreenWidth(activity) / 7 * 4;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			couponWidth - 10, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 10, 0);
		couponLayout.setLayoutParams(layoutParams);
	}


	public void setData(final GroupChatMessage message) {
		groupChatMessage = message;
		// A null message is only recorded; no view is rebound.
		if(message != null) {

			sendTimeText.setText(CommonUtils.formatDateOrTime(message.time));

			this.fromName.setText(message.senderName);

			// The listener captures model and account as they are at this moment.
			avatarView.setOnClickListener( new GroupChatEnterListener(activity, message, model,account));

			// Callbacks from an earlier bind are cancelled first, so only the current message's
			// lookups remain registered on this view.
			if (senderListener != null) {
				senderListener.cancel();
			}
			if (designerListener != null) {
				designerListener.cancel();
			}
			senderListener =
				new UserInfoLoader.UserInfoCallback() {
					@Override
					public void onSuccess(UserMapResponse.UserMapData.UserMapItem item) {
						if (item != null) {
							fromName.setText(item.nickName);
							HiGirl.getInstance().getImageWrapper().displayImage(item.avatar, avatarView, ImageOptions.avatarOptions);
						}
					}

					@Override
					public void onFailure(ApiException exception) {
					}
				};
			// On success the looked-up nickname and avatar replace the values taken from the
			// message.
			UserInfoLoader.getUserInfoByMlsId(null, message.senderId, senderListener);

			// With no accountId the badge keeps its current visibility; otherwise the user behind
			// that accountId is fetched and the badge shows only when its mlsUserId equals
			// senderId.
			if (model != null && model.data != null && !TextUtils.isEmpty(model.data.accountId)) {
				designerListener = new UserInfoLoader.UserInfoCallback() {
					@Override
					public void onSuccess(UserMapResponse.UserMapData.UserMapItem item) {
						if (item != null) {
							if (!TextUtils.isEmpty(message.senderId) && item.mlsUserId.equals(message.senderId)) {
								designerView.setVisibility(VISIBLE);
							} else {
								designerView.setVisibility(GONE);
							}
						}
					}

					@Override
					public void onFailure(ApiException exception) {
					}
				};
				UserInfoLoader.getUserInfoByHigoId(null, model.data.accountId, designerListener);
			}

			Log.i("enddate","enddate>>"+message.couponEndTime);
			// End time in seconds: Long.valueOf handles plain integers, BigDecimal handles text
			// like "1500000000.0" (giving 1500000000), and endTime stays 0 when both fail.
			long endTime = 0;
			try {
				endTime = Long.valueOf(message.couponEndTime);
			} catch (Exception e) {
				try {
					BigDecimal big = new BigDecimal(message.couponEndTime);
					endTime = big.intValue();
				}catch (Exception ee){

				}
			}
			// Seconds times 1000 give milliseconds; an endTime of 0 is always past, so a missing
			// or unparsable end time marks the coupon expired with the grey card.
			if (System.currentTimeMillis() > endTime * 1000l) {
				backgroundFrame.setBackgroundColor(Color.parseColor("#cccccc"));
				couponUseTimeText.setText("已过期");
			} else {
				backgroundFrame.setBackgroundColor(Color.parseColor("#ff7d7b"));
				// The end date line is shown only when couponEndTime is non-empty.
				if(!TextUtils.isEmpty(message.couponEndTime)){
					couponUseTimeText.setText("有效期至:" + FormatUtils.formatMonthDay(endTime + ""));
				}
			}

			// Title, amount and condition are each set only when non-empty, leaving the current
			// text otherwise.
			if(!TextUtils.isEmpty(message.couponName)) {
				titleText.setText(message.couponName);
			}
			if(!TextUtils.isEmpty(message.couponAmount)) {
				faceValueText.setText("￥"+ message.couponAmount);
			}
			if(!TextUtils.isEmpty(message.couponCondition)) {
				couponDescText.setText(message.couponCondition);
			}

		}
	}



	public void setModel(GroupChatResponse model) {
		this.model = model;
	}


	public void setAccount(Account account) {
		this.account = account;
	}

}
