/*
 * Total count plus one page of UserBrief entries, embedded in Life as favorite.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class UserListResponse {

    @JsonField(name = "total")
    public int total;

    @JsonField(name = "list")
    public List<UserBrief> users;

}
