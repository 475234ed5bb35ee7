/*
 * Renders a coupon message as a left-aligned card in the group chat. initView inflates the layout,
 * caches child views and fixes the card width; setData binds one message, filling send state,
 * time, name, avatar click handling and the coupon's expiry, title, amount and condition, then
 * starts a sender lookup that updates the name, avatar and badge through BadgeHelper. setModel and
 * setAccount should be called before setData, because the click listener is built from those
 * fields and the badge check reads the model when the lookup returns.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class ViewGroupCouponLeft extends LinearLayout {
	private ImageView avatarView;
	private ImageView designerView;
	private TextView fromName;
	private TextView sendTimeText;

	private View contentView;
	private TextView couponUseTimeText;
	private FrameLayout backgroundFrame;
	private LinearLayout couponLayout;
	private TextView faceValueText;
	private TextView couponDescText;
	private TextView titleText;

	private UserInfoLoader.UserInfoCallback senderListener;
	private UserInfoLoader.UserInfoCallback designerListener;

	private GroupChatMessage groupChatMessage;
	private int couponWidth;
	private Activity activity;

	private View maxContainer;
	private LinearLayout timeContainer;
	private LinearLayout sendingContainer;
	private ProgressBar sendingProgress;
	private ImageView sendFailedView;

	private GroupChatResponse model;
	private Account account;


	public ViewGroupCouponLeft(Context context) {
		super(context);
		initView(context);
	}

	public ViewGroupCouponLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewGroupCouponLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The context is cast to Activity, so this view can only be built from an activity
		// context.
		activity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_left_coupon, this, true);
		contentView = findViewById(R.id.chat_content);

		fromName = (TextView) findViewById(R.id.chat_from);
		sendTimeText = (TextView) findViewById(R.id.chat_send_time);

		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		designerView = (ImageView) findViewById(R.id.ivDesigner);
		backgroundFrame = (FrameLayout) findViewById(R.id.backGroupFL);
		couponLayout = (LinearLayout) findViewById(R.id.couponLL);

		titleText = (TextView) findViewById(R.id.title);
		faceValueText = (TextView) findViewById(R.id.faceValue);
		couponDescText = (TextView) findViewById(R.id.couponDesc);
		couponUseTimeText = (TextView) findViewById(R.id.couponUseTime);

		maxContainer = findViewById(R.id.maxContainer);
		timeContainer = (LinearLayout) findViewById(R.id.timeLL);
		sendingContainer = (LinearLayout) findViewById(R.id.chat_sending);
		sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
		sendFailedView = (ImageView) findViewById(R.id.send_filed);

		// Card width is four sevenths of the screen: 1080 pixels gives 154 * 4 = 616; the inner
		// layout gets 606 plus a 10-pixel left margin, so it still spans 616.
		couponWidth = CommonUtils.getScreenWidth(activity) / 7 * 4;

		FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(
			couponWidth - 10, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(10, 0, 0, 0);
		couponLayout.setLayoutParams(tvLayoutParams);
	}

	/**
	 * message must not be null, because its status is read right away.
	 */
	public void setData(final GroupChatMessage message) {
		groupChatMessage = message;

		// Status -1 shows the failed icon, 0 the progress spinner, 1 the send time; other values
		// leave the containers as they were.
		if (message.status == -1) {
			timeContainer.setVisibility(View.GONE);
			sendingContainer.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.GONE);
			sendFailedView.setVisibility(View.VISIBLE);
		} else if (message.status == 0) {
			timeContainer.setVisibility(View.GONE);
			sendingContainer.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailedView.setVisibility(View.GONE);
		} else if (message.status == 1) {
			timeContainer.setVisibility(View.VISIBLE);
			sendingContainer.setVisibility(View.GONE);
		}
		sendTimeText.setText(CommonUtils.formatDateOrTime(message.time));

		fromName.setText(message.senderName);

		// The listener captures model and account as they are now; later setModel or setAccount
		// calls reach it only on the next setData.
		avatarView.setOnClickListener( new GroupChatEnterListener(activity, message, model,account));

		// couponEndTime is read as seconds. Plain integers parse with Long.valueOf; text such as
		// "1500000000.0" fails there and goes through BigDecimal, giving 1500000000. If both fail,
		// endTime stays 0.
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
		// Multiplying by 1000 turns seconds into milliseconds to compare with the clock; an
		// endTime of 0 is always in the past, so a missing or unparsable end time shows the grey
		// expired card.
		if (System.currentTimeMillis() > endTime * 1000l) {
			backgroundFrame.setBackgroundColor(Color.parseColor("#cccccc"));
			couponUseTimeText.setText("已过期");
		} else {
			backgroundFrame.setBackgroundColor(Color.parseColor("#ff7d7b"));
			// A coupon still in date shows its end date only when couponEndTime is non-empty.
			if(!TextUtils.isEmpty(message.couponEndTime)){
				couponUseTimeText.setText("有效期至:" + FormatUtils.formatMonthDay(endTime + ""));
			}
		}

		// Each coupon field is written only when non-empty; otherwise the view keeps its current
		// text.
		if(!TextUtils.isEmpty(message.couponName)) {
			titleText.setText(message.couponName);
		}
		if(!TextUtils.isEmpty(message.couponAmount)) {
			faceValueText.setText("￥"+ message.couponAmount);
		}
		if(!TextUtils.isEmpty(message.couponCondition)) {
			couponDescText.setText(message.couponCondition);
		}

		// Cancels lookups from the previous bind before a new sender lookup is registered.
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
						// The badge is decided only after the lookup returns, from the member's
						// higoAccountId and vipLevel.
						BadgeHelper.showBadge(model, item, designerView);
					}
				}

				@Override
				public void onFailure(ApiException exception) {
				}
			};
		UserInfoLoader.getUserInfoByMlsId(null, message.senderId, senderListener);
	}


	public void setModel(GroupChatResponse model) {
		this.model = model;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
