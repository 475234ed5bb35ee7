/*
 * Maps a private chat message to the ORMLite table messages_private, keyed by the mid column, with
 * sender, target, body, summary, creation time, type, send status and extras. New messages start
 * with type UNKNOW and status INIT.
 */
package com.valnorix.higirl.im.model2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "messages_private")
public class PrivateMessage {

    public static enum MessageType {
        TEXT,
        IMAGE,
        LIFE,
        GOODS_CARD,
        GOODS_BANNER,
        ORDER,
        COUPON,
        SHARE,
        TIP_GROUP,
        TIP_ORDER,
        GROUP_INFO,
        GROUP_NEWS,
        UNKNOW
    }

    public static enum SendStatus {
        INIT,
        DRAFT,
        LOADING,
        LOAD_FAILED,
        SENDING,
        SEND_FAILED,
        COMPLETED
    }

    //消息ID
    @DatabaseField(columnName = "mid", id = true, index = true)
    public String messageId;
    //发送者
    @DatabaseField
    public String senderId;
    //接受者
    @DatabaseField
    public String targetId;
    //消息内容
    @DatabaseField
    public String body;
    //摘要
    @DatabaseField
    public String summary;
    //创建时间
    @DatabaseField
    public long createTime;
    //类型
    @DatabaseField
    public MessageType messageType = MessageType.UNKNOW;


    //发送状态
    @DatabaseField
    public SendStatus sendStatus = SendStatus.INIT;

    //附加内容
    @DatabaseField
    public String extras;

    /**
     * This field and pendingRetry have no DatabaseField, so they are never stored, and a row read
     * back gives null and false.
     */
    public String localFilePath;

    public boolean pendingRetry = false;


}
