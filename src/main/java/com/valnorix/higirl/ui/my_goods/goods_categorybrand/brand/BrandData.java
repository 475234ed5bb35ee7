/*
 * Holds no fields of its own, only the nested BrandItem, whose four string fields bind to the id,
 * name, name_cn and show_name keys. ActivityBrand only accepts a pick that has a non-empty id.
 */
package com.valnorix.higirl.ui.my_goods.goods_categorybrand.brand;

import com.valnorix.json.annotation.JsonField;

/**
 * Base of the brand search data (BrandListResponse.BrandListData): it holds the brand row type,
 * so the search reply, the brand picker and AppPrefs' saved brand history share one BrandItem.
 */
public class BrandData {

    /**
     * Also built by hand from locally saved brands; showName is the text shown in the list.
     */
    public static class BrandItem {
        @JsonField(name = "id")
        public String id;
        @JsonField(name = "name")
        public String name;
        @JsonField(name = "name_cn")
        public String nameCn;
        @JsonField(name = "show_name")
        public String showName;
    }
}
