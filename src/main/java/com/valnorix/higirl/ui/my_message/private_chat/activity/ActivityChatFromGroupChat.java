/*
 * Opens the private chat screen when a user starts it from a group chat. start passes the chat id
 * as the friend id, plus the caller's entry style; no extra messages are prepared.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

/**
 * 从群聊进入私聊
 */
public class ActivityChatFromGroupChat extends ActivityPrivateBaseChat {

    /**
     * The enterStyle is passed through unchanged, so the caller decides how the base screen treats
     * this entry.
     */
    public static void start(Activity activity, String chatId, String enterStyle) {
        Intent intent = new Intent(activity, ActivityChatFromGroupChat.class);
        intent.putExtra(friendIdKey, chatId);
        intent.putExtra("enter_style", enterStyle);
        activity.startActivity(intent);
    }

    @Override
    public void onMessagePrepared(ChatMessage message) {
    }

}
