/*
 * Holds one city decoded from JSON: its code, its name and the districts listed under the key
 * "area".
 */
package com.valnorix.higirl.ui.shop_setting.region;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class City {
    @JsonField(name = "code")
    public String code;

    @JsonField(name = "name")
    public String name;

    @JsonField(name = "area")
    public List<District> districts;
}
