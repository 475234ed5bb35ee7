/*
 * Plain holder for the fields of a shown push notification: message id, title, content, action
 * type, target activity and a formatted time. It is filled only through setters and has no
 * getters.
 */
package com.valnorix.higirl.ui.my_message.push;

public class PushMessage {
    private int actionType;
    private String activity;
    private String content;
    /**
     * A boxed Long, so it stays null if never set.
     */
    private Long msgId;
    private String time;
    private String title;

    public void setActionType(int actiontype) {
        this.actionType = actiontype;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
