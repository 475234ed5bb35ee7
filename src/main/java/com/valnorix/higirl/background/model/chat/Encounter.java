/*
 * Holds one chat message or conversation entry together with its sender, counterpart and group
 * details, all filled by callers as plain public fields. equalsFriends decides whether two entries
 * show the same friend by comparing avatar, name and content through three helpers that treat null
 * and empty strings as the same.
 */
package com.valnorix.higirl.background.model.chat;

import android.text.TextUtils;

/**
 * 聊天信息
 */
public class Encounter {

    public long create_at;

    /**
     * 类型
     */
    public String type;

    /**
     * 发送者
     */
    public String from_id;

    /**
     * 内容
     */
    public String content;

    /**
     * 消息ID
     */
    public String chat_id;

    // 聊天对方
    public String chat_name;

    // 好友头像
    public String chat_avatar;

    // 消息所属的一对一会话ID
    public String friend_higo_id;

    public String msg_type;

    // 自定义消息状态，对应扩展项目的ID
    public String higoGroupId;

    // 未读的消息条数
    public int unReadCount;

    public String weixin_uid;

    // 判断此消息是否为higo相关的特殊消息
    public boolean ishigospeciel = false;

    // 消息的todoAdmin
    public String adminAccountId;

    // VIP等级
    public int vipLevel;

    // 群标签
    public String group_category;
    public String group_desc;
    public String group_status;
    public String group_advantages;
    public String group_tags;

    /**
     * The id of the other side is taken from chat_id.
     */
    public String getToId() {
        return chat_id;
    }

    /**
     * Needs a non-null argument. All three fields must match, so a changed content alone makes
     * entries differ.
     */
    public boolean equalsFriends(Encounter encounter) {
        return avatarIsEqual(encounter.chat_avatar) && nameIsEqual(encounter.chat_name)
                && contentIsEqual(encounter.content);
    }

    /**
     * Null and "" count as equal. If only one side is empty the result is false, otherwise the
     * strings are compared exactly: null vs "" gives true, "a" vs "" gives false, "a" vs "a" gives
     * true.
     */
    private boolean avatarIsEqual(String avatar) {
        boolean avatarIsEqual = true;
        if (TextUtils.isEmpty(avatar) && TextUtils.isEmpty(chat_avatar))
            ;
        else if (TextUtils.isEmpty(avatar))
            avatarIsEqual = false;
        else if (TextUtils.isEmpty(chat_avatar))
            avatarIsEqual = false;
        else if (!chat_avatar.equals(avatar))
            avatarIsEqual = false;

        return avatarIsEqual;
    }

    /**
     * Uses the same empty-aware rule as avatarIsEqual, applied to chat_name.
     */
    private boolean nameIsEqual(String name) {
        boolean nameIsEqual = true;
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(chat_name))
            ;
        else if (TextUtils.isEmpty(name))
            nameIsEqual = false;
        else if (TextUtils.isEmpty(chat_name))
            nameIsEqual = false;
        else if (!chat_name.equals(name))
            nameIsEqual = false;

        return nameIsEqual;
    }

    /**
     * Uses the same empty-aware rule, applied to content.
     */
    private boolean contentIsEqual(String ccontent) {
        boolean contentIsEqual = true;
        if (TextUtils.isEmpty(ccontent) && TextUtils.isEmpty(content))
            ;
        else if (TextUtils.isEmpty(ccontent))
            contentIsEqual = false;
        else if (TextUtils.isEmpty(content))
            contentIsEqual = false;
        else if (!content.equals(ccontent))
            contentIsEqual = false;

        return contentIsEqual;
    }
}
