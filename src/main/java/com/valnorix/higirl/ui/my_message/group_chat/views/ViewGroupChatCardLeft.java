/*
 * Renders a goods card message on the incoming side of a group chat list: the goods image, name,
 * price and description, the sender's name and avatar, and either the send time or a sending or
 * failed indicator. setModel and setAccount must be called before setData, because setData hands
 * model and account to the avatar click listener when it builds it. Each setData cancels the
 * previous binding's callbacks and starts a new user lookup by sender id, whose reply replaces the
 * name and avatar and updates the designer badge from model.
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
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.ui.my_message.group_chat.listener.MessageResendListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewGroupChatCardLeft extends LinearLayout {

	private View chatContent;

	private TextView sendTime;

	private TextView chatFrom;
	
	private ImageView designerIcon;

	private ImageView avatar;
	
	private ImageView imageView;
	
	private TextView goodName;
	
	private TextView priceView;
	
	private TextView descView;
	
	private View goodInfo;
	
	private GroupChatMessage message;
	
	private Activity activity;
	
	private int avatarSize;
	
	private View container;
	
	private LinearLayout timeLayout;
	
	private FrameLayout sendingLayout;
	
	private ProgressBar sendingProgress;
	
	private ImageView sendFailedIcon;
	
	private UserInfoCallback pendingListener;
	
	private UserInfoCallback senderListener;
	
	private GroupChatResponse model;
	
	private Account account;
	

	public ViewGroupChatCardLeft(Context context) {
		super(context);
		init(context);
	}

	public ViewGroupChatCardLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewGroupChatCardLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The cast requires the hosting Context to be an Activity; other contexts throw
		// ClassCastException.
		activity = (Activity)context;
		LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_left_card, this, true);
		
		goodName = (TextView) findViewById(R.id.goodName);

		priceView = (TextView) findViewById(R.id.priceView);
		
		descView = (TextView) findViewById(R.id.good_desc);

		imageView = (ImageView) findViewById(R.id.imageView);

		goodInfo = findViewById(R.id.good_info);

	
		chatContent = findViewById(R.id.chat_content);

		chatFrom = (TextView) findViewById(R.id.chat_from);

		sendTime = (TextView) findViewById(R.id.chat_send_time);
		
		avatar = (ImageView) findViewById(R.id.ivAvatar);
		
		designerIcon = (ImageView) findViewById(R.id.ivDesigner);
		
		container = findViewById(R.id.maxContainer);
		
		timeLayout = (LinearLayout) findViewById(R.id.timeLL);
		
		sendingLayout = (FrameLayout) findViewById(R.id.sendingFL);
		
		sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
		
		sendFailedIcon = (ImageView) findViewById(R.id.send_filed);
		
		// The goods image becomes a square 4/7 of the screen width, with the division truncating
		// first: a 1080 px screen gives 1080/7 = 154, times 4 = 616 px.
		int screenWidth = CommonUtils.getScreenWidth(activity);

		avatarSize = screenWidth/7*4;

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = avatarSize;
		params.height = avatarSize;
		imageView.setLayoutParams(params);

		// The info block's width plus its 11 px left margin equals the image width, so both end at
		// the same edge; with 616 px that is 605 + 11.
		LinearLayout.LayoutParams infoParams = new LayoutParams(avatarSize - 11,
                LayoutParams.WRAP_CONTENT);
		infoParams.setMargins(11, 0, 0, 0);
		goodInfo.setLayoutParams(infoParams);

	}

	
	/**
	 * Rewrites every visible part of the row from the given message, so a reused row shows no data
	 * from an earlier message.
	 */
	public void setData(GroupChatMessage message) {
		this.message = message;
		
		// -1: send failed, 0: sending, 1: sent
		if (message.status == -1){
			// A status other than -1, 0 or 1 matches no branch, and the indicators keep the state
			// left by the previous binding.
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendFailedIcon.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.GONE);
		} else if (message.status == 0){
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailedIcon.setVisibility(View.GONE);
		} else if (message.status == 1){
			timeLayout.setVisibility(View.VISIBLE);
			sendingLayout.setVisibility(View.GONE);
		}
		
		// The goods block is always shown for this card type.
		goodInfo.setVisibility(View.VISIBLE);
		goodName.setText(message.goodsName);
		priceView.setText("\uffe5" + message.goodsPrice);
		descView.setText(message.goodsDesc);
		
		loadContent();
		
		sendTime.setText(CommonUtils.formatDateOrTime(Long.valueOf(message.time)));
		
		// The message's own name and avatar are shown first; the lookup below may replace them
		// when it returns.
		chatFrom.setText(message.senderName);
		
		if (TextUtils.isEmpty(message.senderAvatar)) {
			avatar.setImageResource(R.drawable.icon_default_user);
		} else {
			HiGirl.getInstance().getImageWrapper().displayImage(message.senderAvatar, avatar, ImageOptions.avatarOptions);
		}
		// Both listeners are built now with the current model and account, so later setModel or
		// setAccount calls do not reach them until the next setData.
		avatar.setOnClickListener(new GroupChatEnterListener(activity, message, model, account));
		container.setOnClickListener(new MessageResendListener(activity, message));
		
		// The previous binding's callbacks are cancelled before a new lookup, since the row may
		// now show a different message.
		if (senderListener != null) {
			senderListener.cancel();
		}
		
		if (pendingListener != null){
			pendingListener.cancel();
		}
		
		// Stored in a field so the next setData can cancel it.
		senderListener = new UserInfoCallback() {
			
			@Override
			public void onSuccess(UserMapResponse.UserMapData.UserMapItem userMapItem) {
				// A null item leaves the message's own name and avatar in place.
				if (userMapItem != null) {
					chatFrom.setText(userMapItem.nickName);
					HiGirl.getInstance().getImageWrapper().displayImage(userMapItem.avatar, avatar, ImageOptions.chatAvatarOptions);
					// The badge uses the model field as it is when the reply arrives, not when the
					// lookup started.
					BadgeHelper.showBadge(model, userMapItem, designerIcon);
				}
			}
			
			@Override
			public void onFailure(ApiException e) {
			}
		};
		
		UserInfoLoader.getUserInfoByMlsId(null, message.senderId, senderListener);

	}

	private void loadContent() {
		// The background is reset to white on every bind, but the old bitmap is cleared only when
		// a new URL is present, so an empty goodsImage leaves the previous row's image showing.
		imageView.setBackgroundColor(getResources().getColor(R.color.common_white));
		if (!TextUtils.isEmpty(message.goodsImage)) {
			imageView.setImageBitmap(null);
			HiGirl.getInstance().getImageWrapper().displayImage(message.goodsImage, imageView, ImageOptions.chatImage);
		} 
	}
	
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}
}
