/*
 * One buyer-group record inside BuyerGroupInfoModel's list, with every JSON value (ids, times,
 * status, type, tags and location) held as a String bound through its JsonField key. Nothing here
 * converts or checks values, so any parsing of numbers or times is up to the caller.
 */
package com.valnorix.higirl.background.model.buyergroup;

import com.valnorix.json.annotation.JsonField;

public class GroupInfoModel {
    @JsonField(value = "account_id")
    public String account_id;
    @JsonField(value = "ctime")
    public String ctime;
    @JsonField(value = "group_desc")
    public String group_desc;
    @JsonField(value = "group_header")
    public String group_header;
    @JsonField(value = "group_id")
    public String group_id;
    @JsonField(value = "group_name")
    public String group_name;
    @JsonField(value = "group_status")
    public String group_status;
    @JsonField(value = "group_type")
    public String group_type;
    @JsonField(value = "id")
    public String id;
    @JsonField(value = "main_category_name")
    public String main_category_name;
    @JsonField(value = "mtime")
    public String mtime;
    @JsonField(value = "purchasing_advantages")
    public String purchasing_advantages;
    /**
     * Tags come as a single string; nothing in this class splits them.
     */
    @JsonField(value = "group_tags")
    public String group_tags;
    @JsonField(value = "shop_id")
    public String shop_id;
    @JsonField(value = "city")
    public String city;
    @JsonField(value = "country")
    public String country;
    @JsonField(value = "weixin_uid")
    public String weixin_uid;
    @JsonField(value = "store_name")
    public String store_name;
}
