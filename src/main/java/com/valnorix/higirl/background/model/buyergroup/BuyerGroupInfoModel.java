/*
 * Response envelope for a buyer-group list, with each JsonField annotation naming the JSON key its
 * field is bound to.
 */
package com.valnorix.higirl.background.model.buyergroup;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class BuyerGroupInfoModel {
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "message")
    public String message;
    @JsonField(value = "data")
    public Data data;

    /**
     * Payload under "data", holding the groups as a list of GroupInfoModel.
     */
    public class Data {
        @JsonField(value = "groupList")
        public List<GroupInfoModel> groupList;
    }
}
