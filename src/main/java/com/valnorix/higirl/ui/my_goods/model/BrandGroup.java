/*
 * One named group of Brand entries read from JSON, with groupName and the brands under it.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import java.util.List;

/**
 * 品牌分组
 */
public class BrandGroup {

    @JsonField(value = "group_name")
    public String groupName;

    @JsonField(value = "list")
    public List<Brand> list;        // 该分组下的品牌

}
