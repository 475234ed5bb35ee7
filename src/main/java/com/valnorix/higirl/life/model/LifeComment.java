/*
 * One comment on a post, read from JSON, with author fields and optional reply-target account
 * fields. Equality covers id, relation id, content and author id. Hashing uses the id alone, so
 * equal comments always hash alike.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

/**
 * 话题的评论信息
 */
public class LifeComment {

    @JsonField(name = "id")
    public int commentId;

    @JsonField(name = "relation_id")
    public String relationId;

    @JsonField(name = "content")
    public String content;

    @JsonField(name = "account_id")
    public String accountId;

    @JsonField(name = "account_avatar")
    public String accountAvatar;

    @JsonField(name = "account_nick_name")
    public String accountNickName;

    @JsonField(name = "account_vip_livel")
    public int accountVipLevel;

    @JsonField(name = "create_time")
    public long createTime;

    @JsonField(name = "to_account_id")
    public String toAccountId;

    @JsonField(name = "to_account_avatar")
    public String toAccountAvatar;

    @JsonField(name = "to_account_nick_name")
    public String toAccountNickName;

    //id,relationId，content，account_id
    @Override
    public int hashCode() {
        // Returning commentId alone stays consistent with equals, which requires equal ids.
        return commentId;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof LifeComment) {
                LifeComment other = (LifeComment) o;
                // If the argument's relationId, content or accountId is null, the call throws
                // inside the try and the result is false.
                if (other.commentId == this.commentId && other.relationId.equals(this.relationId) && other.content.equals(this.content) && other.accountId.equals(this.accountId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
