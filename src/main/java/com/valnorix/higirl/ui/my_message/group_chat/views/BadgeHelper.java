/*
 * Picks the identity badge for a group member: the buyer icon when the member's higoAccountId
 * equals the group's accountId, otherwise the VIP icon when vipLevel parses above zero, otherwise
 * the badge view is hidden.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.convert.TimeUtils;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;

public class BadgeHelper {
	/**
	 * 显示身份徽标
	 */
	public static void showBadge(GroupChatResponse model,UserMapResponse.UserMapData.UserMapItem item,ImageView view){
		// desiger stays false when the model, its data or its accountId is missing or empty, so
		// only the VIP check applies.
		boolean desiger = false;
		if(model != null && model.data != null) {
			if (model.data.accountId != null && !TextUtils.isEmpty(model.data.accountId) && model.data.accountId.equals(item.higoAccountId)) {
				desiger = true;
			}
		}
		// Made visible before the branch so that a view hidden by an earlier call shows again when
		// a badge applies.
		view.setVisibility(View.VISIBLE);
		if (desiger) {
			view.setImageResource(R.drawable.icon_buyer);
		} else {
			if (TimeUtils.parseInt(item.vipLevel) > 0){
				view.setImageResource(R.drawable.ic_vip);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

}
