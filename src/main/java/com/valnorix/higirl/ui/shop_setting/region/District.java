/*
 * Holds one district decoded from JSON; only its name is mapped.
 */
package com.valnorix.higirl.ui.shop_setting.region;

import com.valnorix.json.annotation.JsonField;

public class District {
    @JsonField(name = "name")
    public String name;
}
