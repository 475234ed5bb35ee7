/*
 * Opens the private chat screen when a user starts the chat from a friend search. start puts the
 * friend id and the fixed entry style "enter_with_higo_user_id" into the Intent.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

public class ActivityChatFromFriendSearch extends ActivityPrivateBaseChat {

    public static void start(Activity activity, String higoId) {
        Intent intent = new Intent(activity, ActivityChatFromFriendSearch.class);
        intent.putExtra(friendIdKey, higoId);
        intent.putExtra("enter_style", "enter_with_higo_user_id");
        activity.startActivity(intent);
    }

    /**
     * Leaves the list of pending messages unchanged for this entry route.
     */
    @Override
    public void onMessagePrepared(ChatMessage message) {
    }
}
