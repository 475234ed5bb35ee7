/*
 * Top of the province, city and district tree, read from the JSON key "province".
 */
package com.valnorix.higirl.ui.shop_setting.region;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class RegionData {
    @JsonField(name = "province")
    public List<Province> provinces;
}
