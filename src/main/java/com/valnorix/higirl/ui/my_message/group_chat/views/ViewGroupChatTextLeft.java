/*
 * Renders a text message from another member in a left-aligned group-chat row. It turns the
 * content into spanned text with emoji and links, and opens the hosting activity's message menu on
 * a long press. The hosting context has to be an ActivityGroupChat: every constructor casts it,
 * and the long-press handler calls back into it. setGroupChatMessage binds the status, text, time
 * and avatar, then starts one asynchronous sender lookup. That lookup refreshes the nickname and
 * avatar and passes the user to BadgeHelper for the designer badge. A null message is stored but
 * binds nothing, so the previous content stays on screen.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.CustomLinkUtils;
import com.valnorix.higirl.utils.EmojiSpanner;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * 聊天室文字消息，居左显示
 *
 */
public class ViewGroupChatTextLeft extends LinearLayout {
	private TextView contentText, senderName, sendTime;
	private ImageView avatarView, designerBadge;
	private View containerView;
	private LinearLayout timeLayout, sendingLayout;
	private ProgressBar sendingProgress;
	private ImageView sendFailedIcon;

	private ActivityGroupChat activity;
	private GroupChatMessage message;
	private UserInfoCallback avatarCallback, designerCallback;
	private GroupChatResponse model;
	private Account account;

	public ViewGroupChatTextLeft(Context context) {
		super(context);
		this.activity = (ActivityGroupChat) context;
		initViews();
	}

	public ViewGroupChatTextLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (ActivityGroupChat) context;
		initViews();
	}

	/**
	 * Stores the message without binding it; setGroupChatMessage still has to be called to fill
	 * the views.
	 */
	public ViewGroupChatTextLeft(Context context, GroupChatMessage message) {
		super(context);
		this.activity = (ActivityGroupChat) context;
		this.message = message;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(activity).inflate(
				R.layout.item_groupchat_msg_left_text, this, true);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		designerBadge = (ImageView) findViewById(R.id.ivDesigner);
		senderName = (TextView) findViewById(R.id.chat_from);
		contentText = (TextView) findViewById(R.id.chat_text);
		sendTime = (TextView) findViewById(R.id.chat_send_time);
		containerView = this.findViewById(R.id.maxContainer);
		timeLayout = (LinearLayout) this.findViewById(R.id.timeLL);
		sendingLayout = (LinearLayout) this.findViewById(R.id.chat_sending);
		sendingProgress = (ProgressBar) this
				.findViewById(R.id.chat_sending_progress);
		sendFailedIcon = (ImageView) this.findViewById(R.id.send_filed);

		int width = CommonUtils.getScreenWidth(activity);
		// The text width is capped with integer division first: on a 1080-pixel screen, 1080 / 7 *
		// 4 = 616 pixels.
		contentText.setMaxWidth(width / 7 * 4);
		contentText.setTextColor(activity.getResources().getColor(R.color.common_gray));
	}

	public GroupChatMessage getGroupChatMessage() {
		return message;
	}

	public void setGroupChatMessage(GroupChatMessage message) {
		this.message = message;

		if (null != message) {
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

			senderName.setText(message.senderName);
			// The text is set as SPANNABLE so its spans can still be changed after setText.
			// LinkMovementMethod lets clickable spans in it receive taps.
			contentText.setText(EmojiSpanner.buildEmojiText(message.content,
					activity), TextView.BufferType.SPANNABLE);
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
			CustomLinkUtils.addClickableLinks(activity, contentText);
			sendTime.setText(CommonUtils.formatDateOrTime(message.time));

			if (TextUtils.isEmpty(message.senderAvatar)) {
				avatarView.setImageResource(R.drawable.icon_default_user);
			} else {
				HiGirl.getInstance()
						.getImageWrapper()
						.displayImage(message.senderAvatar, avatarView,
								ImageOptions.messageAvatarOptions);
			}
			// The listener captures model and account as they are now, so both setters must be
			// called before this bind.
			avatarView.setOnClickListener(new GroupChatEnterListener(activity,
					message, this.model, account));

			// Any lookup left from the previous bind is cancelled before the field is replaced.
			if (null != designerCallback) {
				designerCallback.cancel();
			}

			if (null != avatarCallback) {
				avatarCallback.cancel();
			}

			// Despite its name, this is the sender lookup: it replaces the name and avatar and
			// sets the badge through BadgeHelper. Until it succeeds, the badge keeps its previous
			// state.
			designerCallback = new UserInfoCallback() {
				@Override
				public void onSuccess(UserMapItem userInfo) {
					if (null != userInfo) {
						senderName.setText(userInfo.nickName);
						HiGirl.getInstance()
								.getImageWrapper()
								.displayImage(userInfo.avatar, avatarView,
										ImageOptions.userAvatarOptions);
						// 显示徽章
						BadgeHelper.showBadge(model, userInfo, designerBadge);
					}
				}

				@Override
				public void onFailure(ApiException e) {
				}
			};
			UserInfoLoader.getUserInfoByMlsId(null, message.senderId,
					designerCallback);

			// A fresh long-click listener is installed on every bind and captures this bind's
			// message; returning true marks the long press as handled.
			contentText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.showMessageMenu(message, true);
					return true;
				}

			});
		}
	}

	/**
	 * Stored by reference; it is read only when a message is bound, by the avatar listener and by
	 * BadgeHelper.
	 */
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
