/*
 * Renders a goods card message on the outgoing side of a group chat list, with the sender name
 * hidden and a designer badge decided by comparing ids. setData fills the goods block and status
 * indicators, then starts up to two user lookups: one by sender id that refreshes the name and
 * avatar, and, when the model holds an account id, one by that account id whose returned user id
 * is compared with the sender id. setModel must be called before setData, because setData reads
 * model.data directly.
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

public class ViewGroupChatCardRight extends LinearLayout {


	private View chatContent;

	private TextView sendTime;

	private TextView chatFrom;

	private ImageView avatar;

	private ImageView imageView;
	
	private TextView goodName;
	
	private TextView priceView;
	
	private TextView descView;
	
	private View goodInfo;
	
	private GroupChatMessage message;
	
	private Activity activity;
	
	private int avatarSize;
	
	private UserInfoCallback senderListener;
	
	private UserInfoCallback designerListener;
	
	private ImageView designerIcon;
	
	private View container;
	
	private LinearLayout timeLayout;
	
	private FrameLayout sendingLayout;
	
	private ProgressBar sendingProgress;
	
	private ImageView sendFailedIcon;
	
	private GroupChatResponse model;
	
	private Account account;

	public ViewGroupChatCardRight(Context context) {
		super(context);
		init(context);
	}

	public ViewGroupChatCardRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewGroupChatCardRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		activity = (Activity)context;
		LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_right_card, this, true);

		goodName = (TextView) findViewById(R.id.goodName);

		priceView = (TextView) findViewById(R.id.priceView);
		
		descView = (TextView) findViewById(R.id.good_desc);

		imageView = (ImageView) findViewById(R.id.imageView);

		goodInfo = findViewById(R.id.good_info);

		chatContent = findViewById(R.id.chat_content);
		
		// The content block is forced visible when the view is built.
		chatContent.setVisibility(View.VISIBLE);

		avatar = (ImageView) findViewById(R.id.ivAvatar);
		
		designerIcon = (ImageView) findViewById(R.id.ivDesigner);

		chatFrom = (TextView) findViewById(R.id.chat_from);
		
		// The sender name stays hidden on this side; setData and the lookup still write into it.
		chatFrom.setVisibility(View.GONE);

		sendTime = (TextView) findViewById(R.id.chat_send_time);
		
		container = findViewById(R.id.maxContainer);
		
		timeLayout = (LinearLayout) findViewById(R.id.timeLL);
		
		sendingLayout = (FrameLayout) findViewById(R.id.sendingFL);
		
		sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
		
		sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

		int screenWidth = CommonUtils.getScreenWidth(activity);
		// Square image of 4/7 the screen width with truncating division: a 720 px screen gives
		// 720/7 = 102, times 4 = 408 px.
		avatarSize = screenWidth/7*4;

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = avatarSize;
		params.height = avatarSize;
		imageView.setLayoutParams(params);

		// Info width plus its 11 px right margin equals the image width, mirroring the incoming
		// card's left margin.
		LinearLayout.LayoutParams infoParams = new LayoutParams(avatarSize - 11,
                LayoutParams.WRAP_CONTENT);
		infoParams.setMargins(0, 0, 11, 0);
		goodInfo.setLayoutParams(infoParams);
		
	}

	
	public void setData(final GroupChatMessage message) {
		this.message = message;
		
		// -1: send failed, 0: sending, 1: sent
		if (message.status == -1){
			// A status other than -1, 0 or 1 matches no branch, and the indicators keep the
			// previous binding's state.
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.GONE);
			sendFailedIcon.setVisibility(View.VISIBLE);
		} else if (message.status == 0){
			timeLayout.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailedIcon.setVisibility(View.GONE);
		} else if (message.status == 1){
			timeLayout.setVisibility(View.VISIBLE);
			sendingLayout.setVisibility(View.GONE);
		}
		
		goodInfo.setVisibility(View.VISIBLE);
		goodName.setText(message.goodsName);
		priceView.setText("\uffe5" + message.goodsPrice);
		descView.setText(message.goodsDesc);
		
		loadContent();
		
		sendTime.setText(CommonUtils.formatDateOrTime(Long.valueOf(message.time)));

		chatFrom.setText(message.senderName);

		if (TextUtils.isEmpty(message.senderAvatar)) {
			avatar.setImageResource(R.drawable.icon_default_user);
		} else {
			// The message avatar uses the same chat avatar options as the lookup result below.
			HiGirl.getInstance().getImageWrapper().displayImage(message.senderAvatar, avatar, ImageOptions.chatAvatarOptions);
		}
		avatar.setOnClickListener(new GroupChatEnterListener(activity, message, model, account));
		
		// First badge pass: shown when the sender id equals the model's account id; if model.data
		// or its account id is empty the badge keeps its previous visibility, and the lookup below
		// may change it later.
		if (model.data != null && !TextUtils.isEmpty(model.data.accountId)) {
			if (!TextUtils.isEmpty(message.senderId) && model.data.accountId.equals(message.senderId)) {
				designerIcon.setVisibility(View.VISIBLE);
			}  else {
				designerIcon.setVisibility(View.GONE);
			}
		}
		
		
		// Cancels the previous binding's sender callback before the new lookup replaces it.
		if (senderListener != null) {
			senderListener.cancel();
		}
		
		// The previous designer callback is cancelled even when this binding starts no designer
		// lookup.
		if (designerListener != null){
			designerListener.cancel();
		}
		
		senderListener = new UserInfoCallback() {
			
			@Override
			public void onSuccess(UserMapResponse.UserMapData.UserMapItem userMapItem) {
				if (userMapItem != null) {
					chatFrom.setText(userMapItem.nickName);
					HiGirl.getInstance().getImageWrapper().displayImage(userMapItem.avatar, avatar, ImageOptions.chatAvatarOptions);
				}
			}
			
			@Override
			public void onFailure(ApiException e) {
			}
		};
		// This reply only changes the name and avatar, never the badge.
		UserInfoLoader.getUserInfoByMlsId(null, message.senderId, senderListener);
		
		if (model != null && model.data != null && !TextUtils.isEmpty(model.data.accountId)) {
			// Resolves the model's account id through getUserInfoByHigoId and compares the
			// returned mlsUserId with the sender id, so its reply overrides the direct id
			// comparison above.
			designerListener = new UserInfoCallback() {
				
				@Override
				public void onSuccess(UserMapResponse.UserMapData.UserMapItem userMapItem) {
					if (userMapItem != null) {
						// An empty sender id hides the badge whatever the returned user is.
						if (!TextUtils.isEmpty(message.senderId) && userMapItem.mlsUserId.equals(message.senderId)){
							designerIcon.setVisibility(View.VISIBLE);
						} else {
							designerIcon.setVisibility(View.GONE);
						}
					}
				}
				
				@Override
				public void onFailure(ApiException e) {
				}
			};
			UserInfoLoader.getUserInfoByHigoId(null, model.data.accountId, designerListener);
		}
		
		// Tapping the card area goes to the resend listener for this message.
		container.setOnClickListener(new MessageResendListener(activity, message));

	}

	private void loadContent() {
		
		// The background is reset to white on every bind, but the old bitmap is cleared only when
		// a new URL is present; an empty goodsImage leaves the previous image in place.
		imageView.setBackgroundColor(getResources().getColor(R.color.common_white));
		if (!TextUtils.isEmpty(message.goodsImage)) {
			imageView.setImageBitmap(null);
			HiGirl.getInstance().getImageWrapper().displayImage(message.goodsImage, imageView, ImageOptions.chatImage);
		} 
	}
	

	/**
	 * setData dereferences this model without a null check, so it must be set before the first
	 * setData.
	 */
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}
}
