/*
 * Maps the shop object nested in a goods entry: its shop_name and city_name keys.
 */
package com.valnorix.higirl.ui.group_detail;

import com.valnorix.json.annotation.JsonField;

public class GoodsShop {
    @JsonField(value = "shop_name")
    public String shopName;
    @JsonField(value = "city_name")
    public String cityName;
}
