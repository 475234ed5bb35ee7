/*
 * Parses the goods-list response. The callers treat code 0 as success, show message otherwise, and
 * read the items from data.list.
 */
package com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodListResponse {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public GoodListData data;

    public class GoodListData {
        @JsonField(name = "list")
        public List<GoodItem> list;
    }
}
