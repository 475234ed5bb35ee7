/*
 * Opens the private chat screen with the fixed entry style "enter_with_higo_user_id_sprite". start
 * passes the given id as the friend id, and onMessagePrepared adds no extra message.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

public class ActivityChatFromHigoSpirit extends ActivityPrivateBaseChat {

    public static void start(Activity activity, String higoId) {
        Intent intent = new Intent(activity, ActivityChatFromHigoSpirit.class);
        intent.putExtra(friendIdKey, higoId);
        intent.putExtra("enter_style", "enter_with_higo_user_id_sprite");
        activity.startActivity(intent);
    }

    @Override
    public void onMessagePrepared(ChatMessage message) {
    }
}
