/*
 * A JSON-mapped holder with no logic; its fields bind to the reply keys pid, name, is_group_reject
 * and property_value. Any isGroupReject value other than 0 means the values are grouped.
 */
package com.valnorix.higirl.ui.my_goods.choose_view.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * One sale property of the sku tree (e.g. colour, size). With isGroupReject 0 its values are
 * shown as one flat list; otherwise each top value is a group whose sub holds the values.
 */
public class PropertyGroup {

    @JsonField(value = "pid")
    public String pid;

    @JsonField(value = "name")
    public String name;

    @JsonField(value = "is_group_reject")
    public int isGroupReject;

    @JsonField(value = "property_value")
    public List<PropertyValue> propertyValue;
}
