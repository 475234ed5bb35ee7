/*
 * One post as read from JSON: text, shop and position, heart count, images, creation time, a user
 * list under favorite, an embedded comment page, share data and group. The nested LifeCommentList
 * has the same shape as CommentListResponse's data block: a total plus a list.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.List;

public class Life {

    @JsonField(name = "life_id")
    public String lifeId;

    @JsonField(name = "text")
    public String text;

    @JsonField(name = "shop_id")
    public String shopId;

    @JsonField(name = "hearts_num")
    public int heartsNum;

    @JsonField(name = "images")
    public List<ImageInfoModel> images;

    @JsonField(name = "ctime")
    public long createTime;

    @JsonField(name = "favorite")
    public UserListResponse favorite;

    @JsonField(name = "comment_list")
    public LifeCommentList commentList;

    @JsonField(name = "position")
    public String position;

    @JsonField(name = "share_info")
    public ShareInfo shareInfo;

    @JsonField(name = "group_info")
    public GroupInfo groupInfo;

    public class LifeCommentList {
        @JsonField(name = "total")
        public int total;

        @JsonField(name = "list")
        public List<LifeComment> comments;
    }

    /**
     * Carries no JSON annotation, so it is not filled from a JSON key and holds only what code
     * assigns.
     */
    public String label;
}
