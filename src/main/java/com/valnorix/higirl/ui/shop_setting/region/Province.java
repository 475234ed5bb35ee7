/*
 * Holds one province decoded from JSON: its code, its name and its cities, read from the key
 * "city".
 */
package com.valnorix.higirl.ui.shop_setting.region;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class Province {
    @JsonField(name = "code")
    public String code;

    @JsonField(name = "name")
    public String name;

    @JsonField(name = "city")
    public List<City> cities;
}
