/*
 * Carries an event kind together with a list of id strings. The only kind defined so far is for
 * images sent in a group chat.
 */
package com.valnorix.higirl.im.event;

import java.util.List;

public class MessageEvent {

    /**
     * 事件类型
     */
    public enum MessageEventKind {
        // 群聊发送图片
        GROUP_CHAT_SEND_IMAGE
    }

    public MessageEventKind type;
    public List<String> ids;

    public MessageEvent(MessageEventKind type, List<String> ids) {
        this.type = type;
        this.ids = ids;
    }
}
