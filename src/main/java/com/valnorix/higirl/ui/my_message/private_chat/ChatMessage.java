/*
 * Plain holder for one private chat message, with optional field blocks per type. The sending
 * screen gives an outgoing message a client id with buildLocalId, and mergeFrom later folds in the
 * server's copy, keeping the incoming values that are not empty. newLocalId and pick are static
 * and shared: GroupChatMessage uses both, so group and private ids come from one counter and both
 * classes merge by one rule.
 */
package com.valnorix.higirl.ui.my_message.private_chat;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One message of a private chat as the chat screen shows it. background.chat.MessageConverter
 * fills it from the IM ChatMessage; ActivityPrivateBaseChat.loadMessageDetail adds what each type
 * shows, fetched by the id the message carries; ImApi.publishPrivateMessage sends one.
 * <p>
 * type: 1 text, 2 image, 8 goods, 9 order, 11 goods card, 18 coupon. sendStatus: -1 send failed,
 * 0 sending, 1 sent.
 */
public class ChatMessage {

    /**
     * Shared by every caller of newLocalId; AtomicInteger gives each concurrent call its own
     * value.
     */
    private static final AtomicInteger localIdCounter = new AtomicInteger();

    /** Server id of the message (msg_id); 0 until the server has it. */
    public long msgId;
    /** The client's own id of an outgoing message, sent as messageId. */
    public String localId;
    /**
     * Unlike localId, taken over from the server copy in mergeFrom.
     */
    public String requestId;
    /**
     * One of the codes in the class comment; mergeFrom keeps it when the copy has 0.
     */
    public int type;
    /** Text of a text message (msg), or the notice shown for a type this version cannot show. */
    public String content;
    /** mls user id of the sender (chatfrom). */
    public String senderId;
    public String senderName;
    public String senderAvatar;
    /** mls user id of the receiver (chatto). */
    public String chatTo;
    public String source;
    /** Server creation time as sent (ctime). */
    public String ctime;
    /** Send time in seconds. */
    public long createTime;
    /** Messages read from the server count as sent; the screen sets 0 while one is sending. */
    public int sendStatus = 1;
    /** Shown in the list only, never sent. */
    public boolean offline;

    // image (2)
    public String imageId;
    public String imageUrl;
    /** Local file of an image being sent. */
    public String imagePath;

    // goods (8)
    public String goodsId;
    public String goodsDetailId;
    public String goodsName;
    public String goodsPrice;
    public String goodsImage;
    public String goodsStock;

    // goods card (11)
    public String cardGoodsId;
    public String cardName;
    public String cardPrice;
    public String cardDesc;
    public String cardImage;

    // order (9)
    public String orderId;
    public String orderTime;
    public String orderStatus;
    public String orderImageUrl;
    public String quantity;

    // coupon (18)
    public String couponBatchId;
    public String couponName;
    public String couponAmount;
    public String couponDesc;
    public String couponShowDesc;
    public String couponEndTime;

    /**
     * Gives the message a new client id (kept in localId) and returns it.
     */
    public String buildLocalId() {
        // Replaces any earlier localId on this message.
        localId = newLocalId();
        return localId;
    }

    /** A new client id for an outgoing message (private or group): the time and a counter. */
    public static String newLocalId() {
        // The counter is reduced mod 1000 and appended straight after the millisecond time with no
        // separator; e.g. time 1000 with counter 1234 gives "1000" + "234", that is "1000234".
        return System.currentTimeMillis() + "" + (localIdCounter.incrementAndGet() % 1000);
    }

    /**
     * Takes the server's copy of the same message: every field the other copy has replaces this
     * one's; the local image file and the send status stay.
     */
    public void mergeFrom(ChatMessage other) {
        if (other == null) {
            return;
        }
        // 0 stands for a value the copy lacks, so it never overwrites; a local msgId of 0 takes
        // the server's id.
        if (other.msgId != 0) msgId = other.msgId;
        if (other.type != 0) type = other.type;
        if (other.createTime != 0) createTime = other.createTime;
        // Text fields follow pick, so the copy's value wins unless it is null or empty; localId
        // and offline are not touched either.
        requestId = pick(other.requestId, requestId);
        content = pick(other.content, content);
        senderId = pick(other.senderId, senderId);
        senderName = pick(other.senderName, senderName);
        senderAvatar = pick(other.senderAvatar, senderAvatar);
        chatTo = pick(other.chatTo, chatTo);
        source = pick(other.source, source);
        ctime = pick(other.ctime, ctime);
        imageId = pick(other.imageId, imageId);
        imageUrl = pick(other.imageUrl, imageUrl);
        goodsId = pick(other.goodsId, goodsId);
        goodsDetailId = pick(other.goodsDetailId, goodsDetailId);
        goodsName = pick(other.goodsName, goodsName);
        goodsPrice = pick(other.goodsPrice, goodsPrice);
        goodsImage = pick(other.goodsImage, goodsImage);
        goodsStock = pick(other.goodsStock, goodsStock);
        cardGoodsId = pick(other.cardGoodsId, cardGoodsId);
        cardName = pick(other.cardName, cardName);
        cardPrice = pick(other.cardPrice, cardPrice);
        cardDesc = pick(other.cardDesc, cardDesc);
        cardImage = pick(other.cardImage, cardImage);
        orderId = pick(other.orderId, orderId);
        orderTime = pick(other.orderTime, orderTime);
        orderStatus = pick(other.orderStatus, orderStatus);
        orderImageUrl = pick(other.orderImageUrl, orderImageUrl);
        quantity = pick(other.quantity, quantity);
        couponBatchId = pick(other.couponBatchId, couponBatchId);
        couponName = pick(other.couponName, couponName);
        couponAmount = pick(other.couponAmount, couponAmount);
        couponDesc = pick(other.couponDesc, couponDesc);
        couponShowDesc = pick(other.couponShowDesc, couponShowDesc);
        couponEndTime = pick(other.couponEndTime, couponEndTime);
    }

    /** The preferred text, or the fallback when it is empty. */
    public static String pick(String preferred, String fallback) {
        // TextUtils.isEmpty counts null and "" as empty: pick("", "a") is "a", pick("b", "a") is
        // "b", pick(null, null) is null.
        return TextUtils.isEmpty(preferred) ? fallback : preferred;
    }
}
