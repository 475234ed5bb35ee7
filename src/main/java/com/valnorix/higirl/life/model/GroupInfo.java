/*
 * Group reference inside a Life entry: id, name and header string, each read from JSON.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

public class GroupInfo {

    @JsonField(name = "group_id")
    public String groupId;

    @JsonField(name = "group_name")
    public String groupName;

    @JsonField(name = "group_header")
    public String groupHeader;

}
