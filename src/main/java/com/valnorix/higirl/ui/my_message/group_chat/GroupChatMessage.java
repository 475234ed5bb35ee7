/*
 * Plain holder for one group chat message, with one block of optional fields per message type. An
 * outgoing message is filled by the caller, stamped by init() (or prepare()) with a client id and
 * the time, and later brought up to date with update() from the server's copy. Client ids come
 * from the private chat's ChatMessage.newLocalId, so group and private messages draw on one
 * counter, and both classes merge text fields by its pick rule. isSelf compares the sender with
 * the signed-in account's mls id.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

import static com.valnorix.higirl.ui.my_message.private_chat.ChatMessage.pick;

/**
 * One message of a group chat as the chat screen shows it. background.chat.MessageConverter fills
 * it from the IM ChatMessage; ActivityGroupChat.loadMessageDetail adds what each type shows
 * (image URL, goods card, life post, shared order, coupon), fetched by the id the message carries.
 * ImApi.publishGroupMessage sends one.
 * <p>
 * type: 1 text, 2 image, 11 goods card, 13 joined-group tip, 14 order tip, 15 shared order,
 * 16 buy (sent), 18 coupon, 19 life post. status: -1 send failed, 0 sending, 1 sent.
 */
public class GroupChatMessage {

    /** Server id of the message (msg_id); 0 until the server has it. */
    public long messageId;
    /** The client's own id of an outgoing message, sent as messageId and echoed as requestId. */
    public String requestId;
    /**
     * One of the codes in the class comment; update keeps it when the server copy has 0.
     */
    public int type;
    /** Text of a text message (msg). */
    public String content;
    /** mls user id of the sender (chatfrom). */
    public String senderId;
    public String senderName;
    public String senderAvatar;
    /**
     * Taken over from the server copy by update when non-empty, like every text field below.
     */
    public String chatTo;
    /** IM group id (group_id, "0" for private messages). */
    public String groupId;
    public String groupName;
    public String source;
    /** Server creation time as sent (ctime). */
    public String createTime;
    /** Send time in seconds. */
    public long time;
    /** Messages read from the server count as sent; the screens set 0 while one is sending. */
    public int status = 1;

    // image (2)
    public String imageId;
    /**
     * Filled in later from imageId; update only replaces it with a non-empty URL.
     */
    public String imageUrl;
    /** Local file of an image being sent. */
    public String imagePath;

    // goods card (11)
    public String goodsId;
    public String goodsName;
    public String goodsPrice;
    public String goodsDesc;
    public String goodsImage;

    // life post (19)
    public String lifeId;
    public String lifeTitle;
    public String lifeImage;

    // shared order (15)
    public String showId;
    public String showImage;
    public String showContent;
    public String showGoodsId;
    public String showGoodsName;
    public String showGoodsImage;

    // coupon (18)
    public String couponId;
    public String couponName;
    public String couponAmount;
    public String couponStartTime;
    public String couponEndTime;
    public String couponCondition;

    // tips: joined group (13), order placed (14/16)
    public String inGroup;
    public String buy;

    /**
     * Readies a new outgoing message: a fresh client id and the current time. Type, content,
     * payload ids and status set by the caller stay as they are.
     */
    public void init() {
        // Each call draws a new id; messageId goes back to 0 so the message counts as not yet
        // known to the server.
        requestId = ChatMessage.newLocalId();
        messageId = 0;
        // Whole seconds: milliseconds divided by 1000 and truncated, so 1500 ms gives 1.
        time = System.currentTimeMillis() / 1000;
    }

    /**
     * The same as {@link #init()}.
     */
    public void prepare() {
        init();
    }

    /**
     * Sent by the signed-in account.
     */
    public boolean isSelf() {
        // The account's mls id, the same kind of id senderId holds.
        String myId = HiGirl.getInstance().getAccount().mls_account_id;
        // A null or empty senderId never counts as self, and equals is false when the account id
        // is null.
        return !TextUtils.isEmpty(senderId) && senderId.equals(myId);
    }

    /**
     * Takes the server's copy of the same message: every field the other copy has replaces this
     * one's; the local image file and the send status stay.
     */
    public void update(GroupChatMessage other) {
        // A null copy leaves the message unchanged.
        if (other == null) {
            return;
        }
        // For the numbers 0 means the copy lacks the value, so it never overwrites: a local
        // messageId of 0 takes the server's id, while a copy with type 0 keeps the type the sender
        // set.
        if (other.messageId != 0) messageId = other.messageId;
        if (other.type != 0) type = other.type;
        if (other.time != 0) time = other.time;
        // pick keeps this value when the copy's is null or empty: local content "hi" stays against
        // "", and becomes "ok" against "ok".
        requestId = pick(other.requestId, requestId);
        content = pick(other.content, content);
        senderId = pick(other.senderId, senderId);
        senderName = pick(other.senderName, senderName);
        senderAvatar = pick(other.senderAvatar, senderAvatar);
        chatTo = pick(other.chatTo, chatTo);
        groupId = pick(other.groupId, groupId);
        groupName = pick(other.groupName, groupName);
        source = pick(other.source, source);
        createTime = pick(other.createTime, createTime);
        // Payload fields of every type are merged, not only those of the message's own type, so
        // any such fields in the copy carry over too.
        imageId = pick(other.imageId, imageId);
        imageUrl = pick(other.imageUrl, imageUrl);
        goodsId = pick(other.goodsId, goodsId);
        goodsName = pick(other.goodsName, goodsName);
        goodsPrice = pick(other.goodsPrice, goodsPrice);
        goodsDesc = pick(other.goodsDesc, goodsDesc);
        goodsImage = pick(other.goodsImage, goodsImage);
        lifeId = pick(other.lifeId, lifeId);
        lifeTitle = pick(other.lifeTitle, lifeTitle);
        lifeImage = pick(other.lifeImage, lifeImage);
        showId = pick(other.showId, showId);
        showImage = pick(other.showImage, showImage);
        showContent = pick(other.showContent, showContent);
        showGoodsId = pick(other.showGoodsId, showGoodsId);
        showGoodsName = pick(other.showGoodsName, showGoodsName);
        showGoodsImage = pick(other.showGoodsImage, showGoodsImage);
        couponId = pick(other.couponId, couponId);
        couponName = pick(other.couponName, couponName);
        couponAmount = pick(other.couponAmount, couponAmount);
        couponStartTime = pick(other.couponStartTime, couponStartTime);
        couponEndTime = pick(other.couponEndTime, couponEndTime);
        couponCondition = pick(other.couponCondition, couponCondition);
        inGroup = pick(other.inGroup, inGroup);
        buy = pick(other.buy, buy);
    }

}
