/*
 * Shows a single line of group enter or exit text taken from a chat message. setGroupChatMessage
 * stores the message and at once writes its inGroup field into the text view; setModel and
 * setAccount only store their arguments.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;

public class ViewGroupChatEnterExsitTips extends LinearLayout {
	public GroupChatMessage groupChatMessage;
	
	private TextView tipsView;
	private Context context;
	
	private GroupChatResponse model;
	
	private Account account;

	public ViewGroupChatEnterExsitTips(Context context) {
		super(context);
		// Saved before init, since init inflates from this field rather than from a parameter.
		this.context = context;
		init();
	}

	public ViewGroupChatEnterExsitTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}


	private void init() {
		LayoutInflater.from(context).inflate(R.layout.item_groupchat_enter_exit_tips, this, true);

		tipsView = (TextView) findViewById(R.id.tvtips);
	}

	public void setGroupChatMessage(GroupChatMessage groupchatMessage) {
		this.groupChatMessage = groupchatMessage;
		showTips();
	}
	
	private void showTips(){
		// Nothing changes when the message is null or the text view was not found by init.
		if (groupChatMessage != null && tipsView != null){
			tipsView.setText(groupChatMessage.inGroup);
		}
	}
	
	public void setModel(GroupChatResponse model) {
		this.model = model;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}

}
