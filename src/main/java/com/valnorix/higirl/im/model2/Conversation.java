/*
 * Holds one chat session's list state, keyed by sessionId, and orders sessions by sortKey.
 */
package com.valnorix.higirl.im.model2;

public class Conversation implements Comparable {

    public String sessionId;

    public String title;
    public String avatar;
    public int unreadCount;
    public long lastTime;
    public String lastMessage;
    public boolean pinned;
    public String sortKey;
    public boolean muted;

    public String draft;
    public String nickname;
    public String remark;

    public int type; // 会话类型
    public Object extra;

    public PrivateMessage lastPrivateMessage;

    @Override
    public int compareTo(Object o) {
        Conversation another = (Conversation) o;
        return compareBySortKey(another);
    }

    public Conversation(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The other key is compared to this one, so sorting is descending. With this key a and the
     * other key b, the result is positive and b comes first. Neither key may be null.
     */
    public int compareBySortKey(Conversation conversation) {
        return conversation.sortKey.compareTo(sortKey);
    }
}
