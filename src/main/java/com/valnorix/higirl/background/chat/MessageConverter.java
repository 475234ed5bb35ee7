/*
 * Maps the IM layer's ChatMessage into two UI message models, one for group chat and one for
 * private chat. Each mapping translates the type string into an integer code, copies ids, text and
 * time fields, and copies attachment ids from ext when it is present. The two update methods copy
 * only the content, id, source and time fields onto an existing message. They leave its type,
 * request id, participants and attachment ids as they were.
 */
package com.valnorix.higirl.background.chat;

import android.text.TextUtils;

import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;

public class MessageConverter {

    /**
     * A null model yields an empty GroupChatMessage rather than null. A type outside the listed
     * strings, such as higo_order, leaves result.type at its default.
     */
    public static GroupChatMessage toGroupChatMessage(ChatMessage model) {
        GroupChatMessage result = new GroupChatMessage();
        if (model != null) {
            if (!TextUtils.isEmpty(model.type)) {
                if ("text".equals(model.type)) {
                    result.type = 1;
                } else if ("higo_img".equals(model.type)) {
                    result.type = 2;
                } else if ("higo_goods".equals(model.type)) {
                    result.type = 11;
                } else if ("higo_share".equals(model.type)) {
                    result.type = 15;
                } else if ("higo_coupon".equals(model.type)) {
                    result.type = 18;
                } else if ("higo_ingroup".equals(model.type)) {
                    result.type = 13;
                } else if ("higo_buy".equals(model.type)) {
                    result.type = 14;
                } else if ("higo_life".equals(model.type)){
                    result.type = 19;
                }
            }

            result.requestId = model.requestId;
            result.content = model.msg;
            result.chatTo = model.chatto;
            result.senderId = model.chatfrom;
            result.groupId = model.groupId;
            result.source = model.source;
            // Here createTime comes from ctime and time from timestamp. The private mapping stores
            // ctime in ctime and timestamp in createTime, so createTime has a different source in
            // each model.
            result.createTime = model.ctime;
            result.messageId = model.msgId;
            result.time = model.timestamp;

            if (model.ext != null) {
                result.goodsId = model.ext.goodsId;
                result.imageId = model.ext.imgId;
                result.lifeId = model.ext.lifeId;
                result.showId = model.ext.shareId;
                result.couponId = model.ext.couponId;
                result.inGroup = model.ext.ingroup;
                result.buy = model.ext.buy;
            }
        }
        return result;
    }

    public static com.valnorix.higirl.ui.my_message.private_chat.ChatMessage toPrivateChatMessage(com.valnorix.higirl.im.model.ChatMessage model) {
        com.valnorix.higirl.ui.my_message.private_chat.ChatMessage result = new com.valnorix.higirl.ui.my_message.private_chat.ChatMessage();
        if (model == null) {
            return result;
        }
        // This mapping adds higo_goodstag (8) and higo_order (9), which the group mapping lacks,
        // and omits share, ingroup, buy and life. The codes the two mappings share are equal; for
        // example, higo_coupon is 18 in both.
        if (model != null && !TextUtils.isEmpty(model.type)) {
            if ("text".equals(model.type)) {
                result.type = 1;
            } else if ("higo_img".equals(model.type)) {
                result.type = 2;
            } else if ("higo_goods".equals(model.type)) {
                result.type = 11;
            } else if ("higo_goodstag".equals(model.type)) {
                result.type = 8;
            } else if ("higo_order".equals(model.type)) {
                result.type = 9;
            } else if ("higo_coupon".equals(model.type)) {
                result.type = 18;
            }
        }
        result.requestId = model.requestId;
        result.content = model.msg;
        result.chatTo = model.chatto;
        result.senderId = model.chatfrom;
        result.source = model.source;
        result.ctime = model.ctime;
        result.msgId = model.msgId;
        result.createTime = model.timestamp;
        if (model.ext != null) {
            // ext.goodsId fills cardGoodsId, while goodsId takes ext.goodsTagId.
            result.cardGoodsId = model.ext.goodsId;
            result.goodsId = model.ext.goodsTagId;
            result.imageId = model.ext.imgId;
            result.orderId = model.ext.orderId;
            result.couponBatchId = model.ext.couponId;
        }

        return result;
    }


    /**
     * Target and source must be non-null. createTime takes timestamp here, matching
     * toPrivateChatMessage.
     */
    public static void updatePrivateChatMessage(com.valnorix.higirl.ui.my_message.private_chat.ChatMessage target, com.valnorix.higirl.im.model.ChatMessage source) {
        target.content = source.msg;
        target.msgId = source.msgId;
        target.source = source.source;
        target.ctime = source.ctime;
        target.createTime = source.timestamp;
    }

    /**
     * Uses the same time mapping as toGroupChatMessage: createTime from ctime and time from
     * timestamp.
     */
    public static void updateGroupChatMessage(GroupChatMessage target, com.valnorix.higirl.im.model.ChatMessage source) {
        target.content = source.msg;
        target.messageId = source.msgId;
        target.source = source.source;
        target.createTime = source.ctime;
        target.time = source.timestamp;
    }
}
