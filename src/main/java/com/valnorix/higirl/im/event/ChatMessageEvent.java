/*
 * Pairs a private message with an enum value saying what happened to it: received, sent
 * successfully, or synced in either direction. The constructor stores both public fields exactly
 * as given, with no checks.
 */
package com.valnorix.higirl.im.event;

import com.valnorix.higirl.im.model2.PrivateMessage;

public class ChatMessageEvent {

    public enum ChatEventKind {
        // 收到一条消息
        RECEIVE_PRIVATE_MESSAGE,
        // 收到群消息
        RECEIVE_GROUP_MESSAGE,
        // 发送群消息成功
        SEND_GROUP_MESSAGE_SUCCESS,
        // 发送 1v1 消息成功
        SEND_PRIVATE_MESSAGE_SUCCESS,
        // 同步发出的私聊消息
        SYNC_SEND_PRIVATE_MESSAGE,
        // 同步收到的私聊消息
        SYNC_RECEIVE_PRIVATE_MESSAGE,

    }

    public ChatEventKind kind;
    public PrivateMessage message;

    public ChatMessageEvent(ChatEventKind kind, PrivateMessage message) {
        this.message = message;
        this.kind = kind;
    }
}
