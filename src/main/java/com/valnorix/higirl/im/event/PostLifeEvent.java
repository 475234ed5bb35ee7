/*
 * Reports whether a post succeeded or failed, along with the LocationPayload that was posted and
 * the related GroupChatMessage. The constructor stores all three public fields exactly as given,
 * without checks.
 */
package com.valnorix.higirl.im.event;

import com.valnorix.higirl.im.model2.LocationPayload;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;

public class PostLifeEvent {

    public enum PostLifeResult {
        // 发布成功
        POST_LIFE_SUCCESS,
        // 发布失败
        POST_LIFE_FAILED;
    }

    public PostLifeResult result;
    public LocationPayload lifeInfo;
    public GroupChatMessage postItem;


    public PostLifeEvent(PostLifeResult result, LocationPayload lifeInfo, GroupChatMessage postItem) {
        this.result = result;
        this.lifeInfo = lifeInfo;
        this.postItem = postItem;
    }

}
