/*
 * A JSON-mapped tree node. sub nests values of the same type, so a grouped property is read as top
 * values whose sub lists hold the leaves. Extend is a nested holder for the extend object and maps
 * only its color key.
 */
package com.valnorix.higirl.ui.my_goods.choose_view.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * One value of a sku property, the sku-tree counterpart of
 * GoodsPropertyValueTree.Data.PropertyValueEntity: same name/vid/sub, but its extend is an object
 * (extend.color, a "#rrggbb" swatch for colour values). displayName and sortKey are not read from
 * JSON: the spec screen sets them to the owning picker's title and pid when it builds the sku
 * rows. A custom value typed by the seller has no vid.
 */
public class PropertyValue {

    @JsonField(value = "name")
    public String name;

    @JsonField(value = "vid")
    public String vid;

    @JsonField(value = "extend")
    public Extend extend;

    @JsonField(value = "sub")
    public List<PropertyValue> sub;

    /**
     * Has no annotation, so the JSON mapping leaves this field, like sortKey, null until the spec
     * screen sets it.
     */
    public String displayName;

    public String sortKey;

    public static class Extend {
        @JsonField(value = "color")
        public String color;
    }
}
