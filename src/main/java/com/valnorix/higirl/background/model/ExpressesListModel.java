/*
 * Parsed reply whose data key holds a list of strings, exposed as expressList.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ExpressesListModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public List<String> expressList;
}
