/*
 * Lets a listener override only the callbacks it needs, since every IMListener method here does
 * nothing.
 */
package com.valnorix.higirl.im.listener;

import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.MessageListResponse;

/**
 * Abstract with no abstract methods, so it must be subclassed, for example as an anonymous class.
 */
public abstract class IMListenerAdapter implements IMListener {

    @Override
    public void onRawPush(String json) {

    }

    @Override
    public void onConnectFail(String json) {

    }

    @Override
    public void onKickout(KickerResponse response, String json) {

    }

    @Override
    public void onChangeUser(MessageListResponse response, String json) {

    }

    @Override
    public void onUnreadMessages(ChatHistoryResponse response, String json) {

    }

    @Override
    public void onSendSync(ChatSyncResponse response, String json) {

    }

    @Override
    public void onSysMessage(String type, String json) {

    }

    @Override
    public void onReceiveSync(ChatMessageListResponse response, String json) {

    }

    @Override
    public void onDisconnected() {

    }
}
