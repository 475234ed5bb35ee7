/*
 * Sends a share message to the group chat and records whether it was delivered.
 * prepareGroupMessage fills in the message's group, sender and timestamp from the cached group
 * info and the logged-in account, and shareToGroup then hands the message to
 * ImApi.publishGroupMessage. The callback marks the message 1 on success or -1 on failure, passes
 * it to GroupChatMessageContract.applyAction, and shows a toast either way.
 */
package com.valnorix.higirl.life;

import android.app.Activity;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.AppToast;

/**
 * 聊天中相关分享统一入口
 *
 */
public class GroupChatShare {
    /**
     * Returns the same object it is given; when no group info is cached, nothing is filled in and
     * the message goes out exactly as the caller built it.
     */
    private static GroupChatMessage prepareGroupMessage(GroupChatMessage message) {
        HomeIndexShopBaseModel account = GroupInfoCache.loadGroupInfo();
        if (account != null) {
            message.init();
            message.groupId = account.data.id;
            message.groupName = account.data.group_name;

            Account mAccount = HiGirl.getInstance().getAccount();
            message.senderId = mAccount.account_id;
            message.senderName = mAccount.nickname;
            // The avatar sent is the group header, not the account's own picture.
            message.senderAvatar = account.data.group_header;

            // The time is in whole seconds, e.g. 5250 ms becomes 5.
            message.time = System.currentTimeMillis() / 1000;
            message.status = 0;
        }
        return message;
    }

    public static void shareToGroup(final Activity activity, final GroupChatMessage groupMessage) {

        ImApi.publishGroupMessage(activity, prepareGroupMessage(groupMessage),
                new ApiCallback<SendMessageResponse>() {
                    @Override
                    public void onComplete(SendMessageResponse result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        // A failure shows two long toasts in turn: first the exception detail,
                        // then the generic failure text.
                        AppToast.showLongToast(exception.getDetail());
                        //分享状态 -1 失败
                        groupMessage.status = -1;
                        GroupChatMessageContract.applyAction(groupMessage);
                        AppToast.showLongToast("分享失败");
                    }

                    public void handleResponse(SendMessageResponse response) {
                        //分享状态 1 成功
                        groupMessage.status = 1;
                        // Each message returned by the server is merged into the same
                        // groupMessage, and the record is applied once per returned message.
                        for (ChatMessage chatMessage : response.data) {
                            MessageConverter.updateGroupChatMessage(groupMessage, chatMessage);
                            GroupChatMessageContract.applyAction(groupMessage);
                        }
                        AppToast.showLongToast("分享成功");
                    }
                });
    }
}
