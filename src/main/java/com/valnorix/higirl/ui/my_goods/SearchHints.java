/*
 * Reads the server settings held by the HiGirl singleton to decide whether brand search is enabled
 * and which placeholder the search box shows. Fixed fallbacks cover missing settings.
 */
package com.valnorix.higirl.ui.my_goods;

import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.model.ConfigResponse;

public class SearchHints {

    /**
     * Missing settings or disableCreateBrand equal to "1" disable search. Any other value, including
     * null, enables it.
     */
    public static boolean isSearchEnabled() {
        ConfigResponse response = HiGirl.getInstance().serverSettings;
        if (null == response 
                || null == response.data
                || TextUtils.equals("1", response.data.disableCreateBrand)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the server's placeholder text. A missing response, missing data or an empty
     * placeholder return the built-in default prompt instead.
     */
    public static String searchHint() {
        ConfigResponse response = HiGirl.getInstance().serverSettings;
        if (null == response 
                || null == response.data
                || TextUtils.isEmpty(HiGirl.getInstance().serverSettings.data.searchBrandPlaceholder))
            return "请输入搜索的品牌全称";
        else
            return HiGirl.getInstance().serverSettings.data.searchBrandPlaceholder;
    }
}
