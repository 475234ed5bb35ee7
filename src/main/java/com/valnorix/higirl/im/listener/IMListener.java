/*
 * Callbacks ImClient calls on each registered listener as pushes arrive or the connection fails or
 * ends. Where a parsed model is passed, the same data also comes as text.
 */
package com.valnorix.higirl.im.listener;

import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.MessageListResponse;

public interface IMListener {

    /**
     * Receives the connectPush data text after the state becomes CONNECTED.
     */
    void onRawPush(String json);

    /**
     * Gets either the connectFailPush data text or a socket failure's message, which may be
     * "unknow error".
     */
    void onConnectFail(String json);

    void onKickout(KickerResponse response, String json);

    void onChangeUser(MessageListResponse response, String json);

    void onSendSync(ChatSyncResponse response, String json);

    void onReceiveSync(ChatMessageListResponse response, String json);

    void onUnreadMessages(ChatHistoryResponse response, String json);

    void onSysMessage(String type, String json);

    void onDisconnected();
}
