/*
 * Renders one locally sent picture message in a right-aligned group-chat row. The constructor
 * inflates the layout, caches its child views and makes the picture a square about four sevenths
 * of the screen width. setModel and setAccount store the group response and account, and setData
 * then reads them. They must come first because setData dereferences model.data and hands both
 * values to the avatar click listener. setData shows the send status, picture, time and avatar,
 * then starts up to two asynchronous user-info lookups: one replaces the nickname and avatar, the
 * other recomputes the designer badge. The row can be rebound to another message, and each bind
 * cancels the callbacks of the previous one.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;

/**
 * 本地已发图片消息，居右显示
 */
public class ViewGroupChatPictureRight extends LinearLayout {

	private ImageView pictureView;
	private TextView senderName, sendTime;
	private ImageView avatarView, designerBadge;
	private View contentView, containerView;
	private LinearLayout timeLayout, sendingLayout;
	private ProgressBar sendingProgress;
	private ImageView sendFailedIcon;

	private Activity activity;
	private GroupChatMessage message;
	/**
	 * Lookups started by the latest setData call, kept so that the next bind can cancel them;
	 * designerCallback stays null until a model with an account id has been bound.
	 */
	private UserInfoCallback avatarCallback, designerCallback;
	private GroupChatResponse model;
	private Account account;

	public ViewGroupChatPictureRight(Context context) {
		super(context);
		initViews(context);
	}

	public ViewGroupChatPictureRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// The context must be an Activity because it is cast here; it is reused for the screen
		// width and for both click listeners.
		this.activity = (Activity) context;
		LayoutInflater.from(context).inflate(
				R.layout.item_groupchat_msg_right_pic, this, true);

		pictureView = (ImageView) this.findViewById(R.id.imageView);
		contentView = this.findViewById(R.id.chat_content);
		senderName = (TextView) this.findViewById(R.id.chat_from);
		// The sender name stays hidden in this right-aligned row, even though setData and the
		// avatar callback still write text into it.
		senderName.setVisibility(View.GONE);
		sendTime = (TextView) this.findViewById(R.id.chat_send_time);
		avatarView = (ImageView) this.findViewById(R.id.ivAvatar);
		designerBadge = (ImageView) this.findViewById(R.id.ivDesigner);
		containerView = this.findViewById(R.id.maxContainer);
		timeLayout = (LinearLayout) this.findViewById(R.id.timeLL);
		sendingLayout = (LinearLayout) this.findViewById(R.id.chat_sending);
		sendingProgress = (ProgressBar) this
				.findViewById(R.id.chat_sending_progress);
		sendFailedIcon = (ImageView) this.findViewById(R.id.send_filed);

		int screenWidth = CommonUtils.getScreenWidth(activity);
		// Integer division happens first, so on a 1080-pixel screen 1080 / 7 = 154 and 154 * 4 =
		// 616, a few pixels under an exact four sevenths.
		int imageWidth = screenWidth / 7 * 4;

		ViewGroup.LayoutParams params = pictureView.getLayoutParams();
		params.width = imageWidth;
		params.height = imageWidth;
		pictureView.setLayoutParams(params);
	}

	public void setData(GroupChatMessage message) {
		this.message = message;
		// loadPicture reads the message field, so it has to run after the assignment just above.
		loadPicture();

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
		// The listener receives model and account as they are at this moment; a later setModel or
		// setAccount call does not reach it.
		avatarView.setOnClickListener(new GroupChatEnterListener(activity,
				message, model, account));

		// First badge guess: the sender id is compared directly with the group account id. With no
		// data or an empty account id the badge keeps its previous visibility, and the account
		// lookup below is skipped as well.
		if (model.data != null && !TextUtils.isEmpty(model.data.accountId)) {
			if (!TextUtils.isEmpty(message.senderId)
					&& model.data.accountId.equals(message.senderId)) {
				designerBadge.setVisibility(View.VISIBLE);
			} else {
				designerBadge.setVisibility(View.GONE);
			}
		}

		// Callbacks from the previous bind are cancelled before the fields are overwritten; after
		// the overwrite the next bind could no longer reach them.
		if (null != avatarCallback) {
			avatarCallback.cancel();
		}
		if (null != designerCallback) {
			designerCallback.cancel();
		}

		avatarCallback = new UserInfoCallback() {
			@Override
			public void onSuccess(UserMapItem userInfo) {
				// On a null result, and on failure, the name and avatar taken from the message
				// itself stay in place.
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
		// The nickname and avatar returned by this sender lookup override the ones set from the
		// message above.
		UserInfoLoader.getUserInfoByMlsId(null, message.senderId,
				avatarCallback);

		// This lookup resolves the group account id to a user and compares that user's mlsUserId
		// with the sender id. Its result can overturn the direct comparison made earlier.
		if (null != model && null != model.data
				&& !TextUtils.isEmpty(model.data.accountId)) {
			designerCallback = new UserInfoCallback() {
				@Override
				public void onSuccess(UserMapItem userInfo) {
					if (null != userInfo) {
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
					designerCallback);
		}

		// A tap anywhere in the row container goes to a resend listener built from this message.
		containerView.setOnClickListener(new MessageResendListener(activity,
				message));
	}

	private void loadPicture() {
		// The background is reset to white before every load, whichever source is chosen.
		pictureView.setBackgroundColor(getResources().getColor(
				R.color.common_white));
		// A non-empty local path whose file still exists is loaded first. An empty path and a
		// missing file both fall back to imageUrl, so a path to a deleted file loads from the URL
		// instead.
		if (!TextUtils.isEmpty(message.imagePath)) {
			File file = new File(message.imagePath);
			if (file.exists()) {
				HiGirl.getInstance()
						.getImageWrapper()
						.displayImage(message.imagePath, pictureView,
								ImageOptions.pictureOptions);
			} else {
				HiGirl.getInstance()
						.getImageWrapper()
						.displayImage(message.imageUrl, pictureView,
								ImageOptions.pictureOptions);
			}
		} else {
			HiGirl.getInstance().getImageWrapper()
					.displayImage(message.imageUrl, pictureView,
							ImageOptions.pictureOptions);
		}
	}

	/**
	 * Must be called before setData, which dereferences model.data; the reference is stored as is.
	 */
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}

	/**
	 * Must also precede setData, because the account is captured by the avatar click listener when
	 * the message is bound.
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

}
