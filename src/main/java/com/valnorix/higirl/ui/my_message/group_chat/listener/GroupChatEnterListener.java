/*
 * Click handler attached to a single group chat message that decides whether, and with whom, a
 * private chat opens. onClick reads the logged-in account from the HiGirl singleton at click time
 * and compares it with the group owner id in chatView.data.accountId. Owners open the chat
 * directly, while other users first need a UserInfoLoader lookup of the sender.
 */
package com.valnorix.higirl.ui.my_message.group_chat.listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromGroupChat;
import com.valnorix.higirl.utils.AppToast;

/**
 * Opens a private chat from a group message: the group owner chats with the sender,
 * everyone else only with the group owner.
 */
public class GroupChatEnterListener implements View.OnClickListener {

	private Activity activity;
	private GroupChatMessage groupItem;
	private GroupChatResponse chatView;
	private Account currentAccount;

	public GroupChatEnterListener(Activity activity,GroupChatMessage groupItem,GroupChatResponse oldView,Account account) {
		this.activity = activity;
		this.groupItem = groupItem;
		chatView = oldView;
		currentAccount = account;
	}


	@Override
	public void onClick(View v) {
		// Clicks on one's own messages do nothing.
		if(groupItem.isSelf()) {
			return;
		}

		Account account = HiGirl.getInstance().getAccount();
		if(TextUtils.isEmpty(account.mls_account_id)){
			AppToast.showShortToast("HIGOid为空");
			return;
		}

		// The current user is the group owner, so the chat opens keyed by the sender's id and
		// tagged enter_with_mls_user_id.
		if(!TextUtils.isEmpty(account.account_id)&&account.account_id.equals(chatView.data.accountId)){
			if(!TextUtils.isEmpty(groupItem.senderId)) {
				ActivityChatFromGroupChat.start(activity, groupItem.senderId,"enter_with_mls_user_id");
			}else{
				AppToast.showShortToast("群主HIGOid为空");
			}
			return;

		}



		// For other users the sender is looked up by id. A chat opens only when the sender's
		// higoAccountId equals the owner id, that is, when the clicked message came from the
		// owner. A failed lookup is ignored silently.
		UserInfoLoader.getUserInfoByMlsId(activity,groupItem.senderId,new UserInfoLoader.UserInfoCallback(){

			@Override
			public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
				if(data==null||TextUtils.isEmpty(data.higoAccountId)||!data.higoAccountId.equals(chatView.data.accountId)){
					return;
				}

				// An empty token sends the user to the login screen instead of the chat.
				if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {// not login yet
					Intent intent = new Intent(activity, ActivityLogin.class);
					activity.startActivity(intent);
					return;
				}
				ActivityChatFromGroupChat.start(activity, chatView.data.accountId,"enter_with_higo_user_id");
			}

			@Override
			public void onFailure(ApiException e) {
			}
		});
	}
}
