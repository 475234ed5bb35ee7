/*
 * Holds one chat message read from JSON; the history, sync, page, send, group and operating-user
 * replies all reuse it, with optional ids in the nested ext object.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

/**
 * Desc:聊天消息的model
 */
public class ChatMessage
{
    // 消息ID
    @JsonField(value = "msg_id")
    public long msgId;
    // 消息type
    @JsonField(value = "type")
    public String type;
    /**
     * Optional id bundle for the message; null until assigned.
     */
    @JsonField(value = "ext")
    public ChatMessageExt ext;
    // 消息内容
    @JsonField(value = "msg")
    public String msg;
    // 消息发向
    @JsonField(value = "chatto")
    public String chatto;
    @JsonField(value = "shop_id")
    public String shopId;
    // 消息发自
    @JsonField(value = "chatfrom")
    public String chatfrom;
    // 消息发送时间
    @JsonField(value = "ctime")
    public String ctime;
    // 消息时间戳
    @JsonField(value = "timestamp")
    public long timestamp;
    // 消息来源
    @JsonField(value = "source")
    public String source;

    /**
     * requestId is the only camel-case key among this class's own fields.
     */
    @JsonField(value = "requestId")
    public String requestId;
    @JsonField(value = "group_id")
    public String groupId;

    /**
     * Holds the ids carried in ext; its keys mostly use camel case, except ingroup, buy and
     * buy_goodsid, and every value is kept as a String.
     */
    public class ChatMessageExt
    {
        // 商品ID
        @JsonField(value = "goodsId")
        public String goodsId;
        // 优惠券ID
        @JsonField(value = "couponId")
        public String couponId;
        // 图片ID
        @JsonField(value = "imgId")
        public String imgId;
        // 心情ID
        @JsonField(value = "lifeId")
        public String lifeId;
        // 订单ID
        @JsonField(value = "orderId")
        public String orderId;
        @JsonField(value = "ingroup")
        public String ingroup;
        @JsonField(value = "buy")
        public String buy;
        @JsonField(value = "buy_goodsid")
        public String buyGoodsId;
        // 分享ID
        @JsonField(value = "shareId")
        public String shareId;
        /**
         * The key goodstagId differs in case from the field name; the annotation value is what
         * must match the JSON.
         */
        @JsonField(value = "goodstagId")
        public String goodsTagId;
    }

}
