/*
 * Maps a JSON response whose "data" array becomes a list of categories. Each category takes its id
 * and name from snake_case keys and keeps local fields whose defaults are set in its constructor.
 */
package com.valnorix.higirl.ui.my_goods;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsCategoryResponse {
    @JsonField(name = "data")
    public List<GoodsCategory> categories;

    public static class GoodsCategory {
        @JsonField(name = "category_id")
        public String categoryId;
        @JsonField(name = "category_name")
        public String categoryName;
        /**
         * count, status, sortOrder, description and checked carry no JsonField name mapping.
         */
        public int count;
        public int status;
        public int sortOrder;
        public String description;
        public boolean checked;

        public GoodsCategory() {
            super();
            count = 0;
            status = 1;
            sortOrder = 1;
            description = "";
            checked = false;
        }
    }
}
