/*
 * Holds a parsed brand search reply: a status code and a data block with one page of brand items,
 * the total match count and the need_new_brand flag.
 */
package com.valnorix.higirl.ui.my_goods.goods_categorybrand;

import com.valnorix.higirl.ui.my_goods.goods_categorybrand.brand.BrandData;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class BrandListResponse {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "data")
    public BrandListData data;

    public static class BrandListData extends BrandData {
        @JsonField(name = "items")
        public List<BrandItem> items;
        @JsonField(name = "total_number")
        public int totalNumber; // 搜索名品数量
        @JsonField(name = "need_new_brand")
        private boolean needNewBrand;

        /**
         * Returns the inverse of need_new_brand. ViewSmartWordList passes this value as the
         * needAdd argument of onSearchDone.
         */
        public boolean isNewBrandNotNeeded() {
            return !needNewBrand;
        }

        // BrandItem is inherited from brand.BrandData, so BrandListData.BrandItem and
        // BrandData.BrandItem (AppPrefs' brand history) are one type.
    }
}
