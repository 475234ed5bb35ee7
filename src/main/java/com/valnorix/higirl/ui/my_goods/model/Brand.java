/*
 * Holds one brand read from JSON, with its name, Chinese name and id; getDisplayName derives a
 * second label from the two names.
 */
package com.valnorix.higirl.ui.my_goods.model;

import android.text.TextUtils;
import com.valnorix.json.annotation.JsonField;

/**
 * 品牌
 */
public class Brand {

    @JsonField(value = "name")
    public String name;         // 品牌名

    @JsonField(value = "name_cn")
    public String nameCn;       // 品牌的中文名字

    @JsonField(value = "brand_id")
    public String brandId;      // 品牌的id

    public String getName() {
        return name;
    }

    public String getBrandId() {
        return brandId;
    }

    // 中文名不为空且与name不同时返回中文名，否则返回空串
    public String getDisplayName() {
        // Both null and empty nameCn give "", so this never returns null; with name null and
        // nameCn non-empty it returns nameCn, since equals(null) is false.
        return !TextUtils.isEmpty(nameCn) && !nameCn.equals(name) ? nameCn : "";
    }

}
