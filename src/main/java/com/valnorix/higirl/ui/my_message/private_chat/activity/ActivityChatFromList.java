/*
 * Opens the private chat screen from a conversation list, passing the friend id and the caller's
 * entry style. Unlike the other entry screens, start accepts any Context, not only an Activity.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.content.Context;
import android.content.Intent;

import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

public class ActivityChatFromList extends ActivityPrivateBaseChat {

    public static void start(Context context, String friendId, String enterStyle) {
        Intent intent = new Intent(context, ActivityChatFromList.class);
        intent.putExtra(friendIdKey, friendId);
        intent.putExtra("enter_style", enterStyle);
        context.startActivity(intent);
    }

    @Override
    public void onMessagePrepared(ChatMessage message) {
    }

}
