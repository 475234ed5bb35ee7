/*
 * Turns server data into local chat models: user and group list entries become Conversation
 * objects, and ChatMessage records become PrivateMessage objects with a preview string for the
 * list. fromPostList and fromReplyList pass each entry's last message to fillMessageTime, which
 * converts it through toChatMessage and toPreviewText and then sets the session's sortKey. The
 * lastTime of the previously kept entry is handed forward, so an entry with no message time gets a
 * sortKey just below the entry before it. parseContentType maps the server's type string to a
 * MessageType and falls back to UNKNOW.
 */
package com.valnorix.higirl.im.convert;

import android.text.TextUtils;

import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.model2.PrivateMessage;
import com.valnorix.higirl.im.model2.PrivateMessage.MessageType;
import com.valnorix.higirl.im.model2.PrivateMessage.SendStatus;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.GroupInfoResponse;
import com.valnorix.higirl.im.model.OperatingListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息体转换类
 */
public class MessageConverter {

    /**
     * 用户消息列表转换
     *
     * @param users 消息列表
     * @return 消息列表
     */
    public static List<Conversation> fromPostList(List<OperatingListResponse.OperatingData.OperatingUser> users) {
        // The result is never null; a null or empty input gives an empty list.
        List<Conversation> list = new ArrayList<Conversation>();
        if (users != null && users.size() > 0) {
            Conversation prevSession = null;
            for(OperatingListResponse.OperatingData.OperatingUser user : users) {
                Conversation session = new Conversation(user.uid);
                session.avatar = user.avatar;
                session.title = user.nickName;
                session.remark = user.higoId;
                session.unreadCount = user.msgNum;
                // vipLevel is a string here, so TimeUtils.parseInt turns it into the numeric
                // session type.
                session.type = TimeUtils.parseInt(user.vipLevel);
                // The first entry passes 0, so if it has no message time, fillMessageTime uses the
                // current time instead of a neighbour's time.
                fillMessageTime(session, user.msg, prevSession == null ? 0 : prevSession.lastTime);
                //会话id为"1"时强制置顶
                if("1".equals(session.sessionId)) {
                    // This runs after fillMessageTime so it overrides the time-based key, giving
                    // session "1" a key larger than any millisecond timestamp.
                    session.sortKey = String.valueOf(Long.MAX_VALUE - 1);
                }
                list.add(session);
                prevSession = session;
            }
        }
        return list;
    }

    /**
     * 群消息列表转换
     *
     * @param response 服务器响应
     * @return 消息列表
     */
    public static List<Conversation> fromReplyList(List<GroupInfoResponse.GroupInfoData.GroupInfoEntry> response) {
        List<Conversation> list = new ArrayList<Conversation>();
        if (response != null) {
            Conversation prevSession = null;
            for (GroupInfoResponse.GroupInfoData.GroupInfoEntry response2 : response) {
                // Skipped entries are not added to the list and do not become prevSession, so the
                // next entry falls back to the last kept session's time.
                if(response2.groupInfo == null) {
                    continue;
                }
                Conversation session = new Conversation(response2.imGroupId);
                // Field reuse: nickname holds the IM group id, and draft below holds the group's
                // groupId.
                session.nickname = session.sessionId;
                session.avatar = response2.groupInfo.groupHeader;
                session.title = response2.groupInfo.groupName;
                session.draft = response2.groupInfo.groupId;
                fillMessageTime(session, response2.msg, prevSession == null ? 0 : prevSession.lastTime);
                list.add(session);
                prevSession = session;
            }
        }
        return list;
    }

    /**
     * 私信消息体列表转换
     *
     * @param list 接收到的消息
     * @return 存储的消息
     */
    public static List<PrivateMessage> toChatMessages(List<ChatMessage> list) {
        // Returns an empty list, never null, for null or empty input; each item is converted on
        // its own through toChatMessage.
        List<PrivateMessage> chatList = new ArrayList<PrivateMessage>();
        if(list != null && list.size() > 0) {
            for(ChatMessage item : list) {
                chatList.add(toChatMessage(item));
            }
        }
        return chatList;
    }

    /**
     * 私信消息体转换
     *
     * @param chat 接收到的消息
     * @return 存储的消息
     */
    private static PrivateMessage toChatMessage(ChatMessage chat) {
        PrivateMessage mc = new PrivateMessage();
        mc.messageId = String.valueOf(chat.msgId);
        // Server timestamps are in seconds and are scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000.
        mc.createTime = chat.timestamp * 1000;
        mc.body = chat.chatfrom;
        //消息类型
        mc.messageType = parseContentType(chat.type);
        mc.extras = chat.msg;
        mc.localFilePath = chat.groupId;
        mc.senderId = chat.shopId;
        // With no ext, only the common fields above are set, and sendStatus and summary keep their
        // defaults.
        if(chat.ext != null) {
            // parseContentType never returns null, so the switch always has a value; UNKNOW has no
            // case and leaves the fields unchanged.
            switch (mc.messageType) {
                case TEXT:
                    mc.sendStatus = SendStatus.COMPLETED;
                    break;
                case IMAGE:
                    mc.summary = chat.ext.imgId;
                    break;
                case LIFE:
                    mc.summary = chat.ext.lifeId;
                    break;
                case GOODS_CARD:
                    mc.summary = chat.ext.goodsId;
                    break;
                case GOODS_BANNER:
                    mc.summary = chat.ext.goodsTagId;
                    break;
                case ORDER:
                    mc.summary = chat.ext.orderId;
                    break;
                case COUPON:
                    mc.summary = chat.ext.couponId;
                    break;
                case SHARE:
                    mc.summary = chat.ext.shareId;
                    break;
                case TIP_GROUP:
                    mc.extras = chat.ext.ingroup;
                    mc.sendStatus = SendStatus.COMPLETED;
                    break;
                case TIP_ORDER:
                    mc.sendStatus = SendStatus.COMPLETED;
                    mc.extras = chat.ext.buy;
                    mc.summary = chat.ext.buyGoodsId;
                    break;
            }
        }
        //用户id / 店铺id
        if(TextUtils.isEmpty(chat.groupId) || "0".equals(chat.groupId)) {
            mc.pendingRetry = false;
            mc.targetId = chat.chatto;
        } else {
            mc.pendingRetry = true;
            mc.targetId = chat.groupId;
        }
        return mc;
    }

    /**
     * 转换成消息预览内容
     *
     * @param pc 消息
     * @return 预览内容
     */
    public static String toPreviewText(PrivateMessage pc) {
        // Starts empty, so a type with no case below gives an empty preview.
        String content = "";
        switch (pc.messageType){
            case TEXT:
                // For text, toChatMessage stored the raw msg in extras, and it is shown as is.
                content = pc.extras;
                break;
            case IMAGE:
                content = "[图片]";
                break;
            case LIFE:
                content = "[LIFE]";
                break;
            case GOODS_CARD:
                content = "[卡片]";
                break;
            case GOODS_BANNER:
                content = "[商品]";
                break;
            case ORDER:
                content = "[订单]";
                break;
            case COUPON:
                content = "[优惠券]";
                break;
            case SHARE:
                content = "[晒单]";
                break;
            case TIP_GROUP:
            case TIP_ORDER:
                // For tips, extras holds the text that toChatMessage copied from ext.ingroup or
                // ext.buy when ext was present; otherwise it is still the plain msg.
                content = pc.extras;
                break;
            case UNKNOW:
                content = "当前版本暂不支持查看此消息，快去升级App查看吧。";
                break;
        }
        return content;
    }

    /**
     * 解析消息类型
     *
     * @param input 消息类型
     */
    public static MessageType parseContentType(String input) {
        // The constant comes first in each equals call, so a null input is handled and gives
        // UNKNOW, as does any string not listed.
        MessageType type = MessageType.UNKNOW;
        if ("text".equals(input)) {
            type = MessageType.TEXT;
        } else if ("higo_img".equals(input)) {
            type = MessageType.IMAGE;
        } else if ("higo_goods".equals(input)) {
            type = MessageType.GOODS_CARD;
        } else if ("higo_goodstag".equals(input)) {
            type = MessageType.GOODS_BANNER;
        } else if ("higo_coupon".equals(input)) {
            type = MessageType.COUPON;
        } else if ("higo_share".equals(input)) {
            type = MessageType.SHARE;
        } else if ("higo_order".equals(input)) {
            type = MessageType.ORDER;
        } else if ("higo_buy".equals(input)) {
            //下单提示
            type = MessageType.TIP_ORDER;
        } else if ("higo_ingroup".equals(input)) {
            //加入群聊提示
            type = MessageType.TIP_GROUP;
        } else if ("higo_life".equals(input)) {
            type = MessageType.LIFE;
        }
        return type;
    }

    /**
     * 将消息填充到session中
     *
     * @param session 目标session
     * @param message 服务器数据
     * @param prevTimestamp 排序纠错
     */
    private static void fillMessageTime(Conversation session, ChatMessage message, long prevTimestamp) {
        if(message != null) {
            // Converts seconds to milliseconds so lastTime is on the same scale as
            // System.currentTimeMillis used below.
            session.lastTime = message.timestamp * 1000;
            session.lastPrivateMessage = toChatMessage(message);
            if(session.lastPrivateMessage != null) {
                session.lastMessage = toPreviewText(session.lastPrivateMessage);
            }
        }
        // A session with no message time gets a key one millisecond below the previous entry, e.g.
        // a previous lastTime of 1700000000000 gives "1699999999999", which keeps it next to that
        // entry.
        if(session.lastTime == 0) {
            if(prevTimestamp == 0) {
                session.sortKey = String.valueOf(System.currentTimeMillis());
            } else {
                session.sortKey = String.valueOf(prevTimestamp - 1);
            }
        } else {
            // A real message time is used directly as the sort key.
            session.sortKey = String.valueOf(session.lastTime);
        }
    }
}
