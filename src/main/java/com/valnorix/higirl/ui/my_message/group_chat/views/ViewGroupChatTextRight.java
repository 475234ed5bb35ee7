/*
 * Renders a text message as a right-aligned group chat bubble. The constructors inflate the layout
 * and cache its child views; setGroupChatMessage then binds one message, setting the send-state
 * indicators, emoji and link text, time and avatar, and starts async lookups that refine the
 * sender name, avatar and designer badge. setModel should be called before binding, because the
 * group's accountId is read during the bind and inside the designer lookup. The context must be an
 * ActivityGroupChat, since it is cast to that type and receives the long-press menu request.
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
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.my_message.emoji.EmojiSpanUtils;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.CustomLinkUtils;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewGroupChatTextRight extends LinearLayout {

	/**
	 * Host activity, used for inflation, colours, screen width and the long-press message menu.
	 */
	private ActivityGroupChat activity;
	private ImageView avatarView;
	private ImageView designerView;
	private TextView fromName;
	private TextView messageText;
	private TextView sendTimeText;


	/**
	 * Lookups started by the latest bind, kept so the next bind can cancel them before starting
	 * new ones.
	 */
	private UserInfoLoader.UserInfoCallback senderListener;
	private UserInfoLoader.UserInfoCallback designerListener;


	private View maxContainer;
	private LinearLayout timeContainer;
	private LinearLayout sendingContainer;
	private ProgressBar sendingProgress;
	private ImageView sendFailedView;
	private GroupChatMessage groupChatMessage;
	private GroupChatResponse model;

	private Account account;


	public ViewGroupChatTextRight(Context context) {
		super(context);
		activity = (ActivityGroupChat) context;
		initView();
	}

	public ViewGroupChatTextRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (ActivityGroupChat) context;
		initView();
	}
	
	public ViewGroupChatTextRight(Context context, GroupChatMessage groupChatMessage) {
		super(context);
		activity = (ActivityGroupChat) context;
		this.groupChatMessage = groupChatMessage;
		initView();
	}

	private void initView() {
		// With attachToRoot true the inflated layout becomes a child of this LinearLayout, so the
		// findViewById calls below search it.
		LayoutInflater.from(activity).inflate(R.layout.item_groupchat_msg_right_text, this, true);
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		designerView = (ImageView) findViewById(R.id.ivDesigner);
		fromName = (TextView) findViewById(R.id.chat_from);
		fromName.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.chat_text);
		sendTimeText = (TextView) findViewById(R.id.chat_send_time);

		maxContainer = findViewById(R.id.maxContainer);
		timeContainer = (LinearLayout) findViewById(R.id.timeLL);
		sendingContainer = (LinearLayout) findViewById(R.id.chat_sending);
		sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
		sendFailedView = (ImageView) findViewById(R.id.send_filed);

		int maxWidth = CommonUtils.getScreenWidth(activity);
		// Integer math caps the text at four sevenths of the screen: a 1080-pixel screen gives
		// 1080 / 7 = 154, times 4 = 616 pixels.
		messageText.setMaxWidth(maxWidth / 7 * 4);
		messageText.setTextColor(activity.getResources().getColor(R.color.white));
	}

	public GroupChatMessage getGroupChatMessage() {
		return groupChatMessage;
	}


	public void setGroupChatMessage(final GroupChatMessage message) {
		this.groupChatMessage = message;
		if (message != null) {
			// Status -1 shows the failed icon in place of the time, 0 shows the progress spinner,
			// and 1 shows the time; any other value leaves the earlier visibility in place.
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

			fromName.setText(message.senderName);

			// The SPANNABLE buffer and LinkMovementMethod let the emoji spans and the clickable
			// links added next react to taps.
			messageText.setText(EmojiSpanUtils.buildEmojiSpannable(message.content, activity),
				TextView.BufferType.SPANNABLE);
			messageText.setMovementMethod(LinkMovementMethod.getInstance());

			//进行链接处理
			CustomLinkUtils.addClickableLinks(activity, messageText);

			sendTimeText.setText(CommonUtils.formatDateOrTime(message.time));

			// An empty avatar URL falls back to the default user image; the sender lookup below
			// may replace either.
			if (TextUtils.isEmpty(message.senderAvatar)) {
				avatarView.setImageResource(R.drawable.icon_default_user);
			} else {
				HiGirl.getInstance().getImageWrapper().displayImage(message.senderAvatar, avatarView, ImageOptions.avatarOptions);
			}

			// Immediate badge check against the sender id; with no model or an empty accountId the
			// badge keeps its current visibility.
			if (model != null && model.data != null) {
				if (!TextUtils.isEmpty(model.data.accountId)) {
					if (!TextUtils.isEmpty(message.senderId) && model.data.accountId.equals(message.senderId)) {
						designerView.setVisibility(VISIBLE);
					} else {
						designerView.setVisibility(GONE);
					}
				}
			}

			// Callbacks from an earlier bind are cancelled before new ones are made, so a lookup
			// for a previous message is not left registered on this view.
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
			// On success the nickname and avatar from the lookup replace those taken from the
			// message.
			UserInfoLoader.getUserInfoByMlsId(null, message.senderId, senderListener);

			// Second badge check: fetches the user behind the group's accountId and shows the
			// badge only when that user's mlsUserId equals this sender's id.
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

			messageText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press so no other click handling runs.
					activity.showMessageMenu(message, false);
					return true;
				}
			});
		}
	}

	public void setModel(GroupChatResponse model) {
		this.model = model;
	}


	public void setAccount(Account account) {
		this.account = account;
	}

}
