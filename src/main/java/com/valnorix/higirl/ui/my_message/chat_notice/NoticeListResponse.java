/*
 * JSON model for one page of the notice list: a code, a message, and a data block with the items
 * plus total, size and page counts that drive paging.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class NoticeListResponse {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    // 具体消息
    @JsonField(name = "data")
    public NoticeData data;

    public class NoticeData {
        // 消息列表
        @JsonField(name = "list")
        public List<NoticeItem> list;
        // 总共多少个
        // 每页多少个
        // 当前第几页
        @JsonField(name = "total")
        public int total;
        @JsonField(name = "size")
        public int size;
        @JsonField(name = "p")
        public int page;
    }

    /**
     * One notice. The fragments match clicked items on nId and then set isRead to "1" on the
     * client.
     */
    public class NoticeItem {
        // 标题
        @JsonField(name = "title")
        public String title;
        // 通知内容
        @JsonField(name = "content")
        public String content;
        // 提交时间
        @JsonField(name = "c_time")
        public String cTime;
        @JsonField(name = "icon")
        public String icon;
        @JsonField(name = "url")
        public String url;
        // 是否已读，1是已读
        @JsonField(name = "is_read")
        public String isRead;
        
        @JsonField(name = "n_id")
        public String nId;
    }
}
