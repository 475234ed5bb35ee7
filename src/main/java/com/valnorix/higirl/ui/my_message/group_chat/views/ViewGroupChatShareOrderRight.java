/*
 * Renders the current user's own share-order message in a right-aligned group-chat row. It uses
 * the same picture, fixed title and description block as the left-aligned version, but hides the
 * sender name and puts the margin on the right. setModel and setAccount supply the group response
 * and account. setGroupChatMessage dereferences model.data directly, so a model must be set before
 * it runs. Binding shows the send status and content and makes a direct designer-badge guess. It
 * then starts up to two asynchronous lookups: one by sender id that refreshes the name and avatar,
 * and one by group account id that recomputes the badge. Each bind cancels the callbacks of the
 * previous one.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valnorix.higirl.im.UserInfoLoader.UserInfoCallback;
import com.valnorix.higirl.im.model.UserMapResponse.UserMapData.UserMapItem;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.ui.my_message.group_chat.listener.MessageResendListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * 居右显示晒单消息
 *
 */
public class ViewGroupChatShareOrderRight extends LinearLayout {
	private ImageView pictureView, avatarView, designerBadge;
	private TextView senderName, orderName, orderDesc, sendTime;
	private View contentView, containerView, orderInfo;
	private LinearLayout timeLayout;
	private FrameLayout sendingLayout;
	private ProgressBar sendingProgress;
	private ImageView sendFailedIcon;

	/**
	 * Equals the picture width from initViews and is used only to size the description box there.
	 */
	private int bubbleWidth;
	private Activity activity;
	private GroupChatMessage message;
	/**
	 * In this class designerCallback holds the sender lookup that refreshes the name and avatar,
	 * while avatarCallback holds the account-id lookup that sets the badge. Both are cancelled at
	 * the start of the next bind.
	 */
	private UserInfoCallback avatarCallback, designerCallback;
	private GroupChatResponse model;
	private Account account;

	public ViewGroupChatShareOrderRight(Context context) {
		super(context);
		initViews(context);
	}

	public ViewGroupChatShareOrderRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewGroupChatShareOrderRight(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.activity = (Activity) context;
		LayoutInflater.from(context).inflate(
				R.layout.item_groupchat_msg_right_share_order, this, true);

		orderName = (TextView) findViewById(R.id.shareOrderName);
		orderName.setTextColor(context.getResources().getColor(
				R.color.common_red));
		orderDesc = (TextView) findViewById(R.id.shareOrder_desc);
		pictureView = (ImageView) this.findViewById(R.id.imageView);
		orderInfo = findViewById(R.id.shareOrder_info);

		contentView = this.findViewById(R.id.chat_content);
		// The content block is forced visible once, at inflation; no later bind hides it.
		contentView.setVisibility(View.VISIBLE);

		avatarView = (ImageView) this.findViewById(R.id.ivAvatar);
		designerBadge = (ImageView) this.findViewById(R.id.ivDesigner);
		senderName = (TextView) this.findViewById(R.id.chat_from);
		// The sender name is hidden for the user's own messages, although binding and the sender
		// lookup still set its text.
		senderName.setVisibility(View.GONE);
		sendTime = (TextView) this.findViewById(R.id.chat_send_time);
		containerView = this.findViewById(R.id.maxContainer);
		timeLayout = (LinearLayout) this.findViewById(R.id.timeLL);
		sendingLayout = (FrameLayout) this.findViewById(R.id.sendingFL);
		sendingProgress = (ProgressBar) this
				.findViewById(R.id.chat_sending_progress);
		sendFailedIcon = (ImageView) this.findViewById(R.id.send_filed);

		int screenWidth = CommonUtils.getScreenWidth(activity);
		// Integer division first: on a 1440-pixel screen 1440 / 7 = 205, then 205 * 4 = 820 for
		// the square picture.
		int imageWidth = screenWidth / 7 * 4;

		ViewGroup.LayoutParams params = pictureView.getLayoutParams();
		params.width = imageWidth;
		params.height = imageWidth;
		this.pictureView.setLayoutParams(params);
		bubbleWidth = imageWidth;

		// 动态设置晒单描述宽度
		LinearLayout.LayoutParams orderInfoParams = new LinearLayout.LayoutParams(
				bubbleWidth - 11, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This mirrors the left row: the 11-pixel margin is on the right. An 820-pixel picture
		// therefore gets an 809-pixel description box with the gap on its right side.
		orderInfoParams.setMargins(0, 0, 11, 0);
		orderInfo.setLayoutParams(orderInfoParams);
	}

	public void setGroupChatMessage(GroupChatMessage message) {
		this.message = message;
		// -1: send failed, 0: sending, 1: sent
		if (message.status == -1) {
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.GONE);
			sendFailedIcon.setVisibility(View.VISIBLE);
		} else if (message.status == 0) {
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailedIcon.setVisibility(View.GONE);
		} else if (message.status == 1) {
			timeLayout.setVisibility(View.VISIBLE);
			sendingLayout.setVisibility(View.GONE);
		}

		// The title is fixed text for every message; only the description varies, taken from
		// showContent.
		orderInfo.setVisibility(View.VISIBLE);
		orderName.setText("晒单啦");
		orderDesc.setText(message.showContent);
		loadImage();
		sendTime.setText(CommonUtils.formatDateOrTime(message.time));

		senderName.setText(message.senderName);
		if (TextUtils.isEmpty(message.senderAvatar)) {
			avatarView.setImageResource(R.drawable.icon_default_user);
		} else {
			HiGirl.getInstance()
					.getImageWrapper()
					.displayImage(message.senderAvatar, avatarView,
							ImageOptions.userAvatarOptions);
		}

		// model and account are read once here and captured by the listener; later setter calls do
		// not change it.
		avatarView.setOnClickListener(new GroupChatEnterListener(activity,
				message, this.model, account));

		// A direct badge guess compares the group account id with the sender id. When model.data
		// is null or the account id is empty, this guess and the account lookup below are both
		// skipped, and the badge keeps its old state.
		if (model.data != null && !TextUtils.isEmpty(model.data.accountId)) {
			if (!TextUtils.isEmpty(message.senderId)
					&& model.data.accountId.equals(message.senderId)) {
				designerBadge.setVisibility(View.VISIBLE);
			} else {
				designerBadge.setVisibility(View.GONE);
			}
		}

		// Both callbacks from the previous bind are cancelled before either field is reassigned.
		if (null != designerCallback) {
			designerCallback.cancel();
		}

		if (null != avatarCallback) {
			avatarCallback.cancel();
		}

		// The sender lookup's result overrides the name and avatar set from the message fields
		// above.
		designerCallback = new UserInfoCallback() {
			@Override
			public void onSuccess(UserMapItem userInfo) {
				if (null != userInfo) {
					senderName.setText(userInfo.nickName);
					HiGirl.getInstance()
							.getImageWrapper()
							.displayImage(userInfo.avatar, avatarView,
									ImageOptions.userAvatarOptions);
				}
			}

			@Override
			public void onFailure(ApiException e) {
			}
		};
		UserInfoLoader.getUserInfoByMlsId(null, message.senderId,
				designerCallback);

		// When this lookup is skipped, avatarCallback keeps the previous bind's object, which was
		// already cancelled just above.
		if (null != model && null != model.data
				&& !TextUtils.isEmpty(model.data.accountId)) {
			avatarCallback = new UserInfoCallback() {
				@Override
				public void onSuccess(UserMapItem userInfo) {
					if (null != userInfo) {
						// A non-empty sender id is required before the comparison; otherwise the
						// badge is hidden even though a user was found.
						if (!TextUtils.isEmpty(message.senderId)
								&& userInfo.mlsUserId.equals(message.senderId)) {
							designerBadge.setVisibility(View.VISIBLE);
						} else {
							designerBadge.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailure(ApiException e) {
				}
			};
			UserInfoLoader.getUserInfoByHigoId(null, model.data.accountId,
					avatarCallback);
		}

		// A tap on the row container goes to a resend listener built from this message.
		containerView.setOnClickListener(new MessageResendListener(activity,
				message));
	}

	private void loadImage() {
		pictureView.setBackgroundColor(getResources().getColor(
				R.color.common_white));
		// No load is started for an empty showImage; only the white background above applies.
		if (!TextUtils.isEmpty(message.showImage)) {
			HiGirl.getInstance()
					.getImageWrapper()
					.displayImage(message.showImage, pictureView,
							ImageOptions.pictureOptions);
		}
	}

	/**
	 * Must run before setGroupChatMessage, which dereferences model.data without a null check on
	 * model.
	 */
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}

	/**
	 * Must also come before binding, because the account is captured by the avatar listener at
	 * that moment.
	 */
	public void setAccount(Account account) {
		this.account = account;
	}
}
