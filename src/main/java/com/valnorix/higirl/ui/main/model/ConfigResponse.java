/*
 * Holds the server configuration payload, with each field filled from the JSON key named in its
 * JsonField annotation, nested under data.
 */
package com.valnorix.higirl.ui.main.model;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.HiGirl;

/**
 * @description fetch config 配置数据模型
 *
 */
public class ConfigResponse {

    public class ConfigData {
        @JsonField(key = "disable_create_brand")
        public String disableCreateBrand;

        @JsonField(key = "disable_create_goods")
        public boolean disableCreateGoods;

        @JsonField(key = "disable_create_goods_message")
        public String disableCreateGoodsMessage;

        @JsonField(key = "report_event_url")
        public String reportEventUrl;

        @JsonField(key = "flow_monitoring")
        public int flowMonitoring;

        @JsonField(key = "search_brand_placeholder")
        public String searchBrandPlaceholder;

        /**
         * Checks the app-wide serverSettings held by HiGirl instead of this instance's own
         * reportEventUrl, and returns true only when those settings, their data and a non-empty
         * report URL all exist.
         */
        public boolean hasReportUrl() {
            ConfigResponse settings = HiGirl.getInstance().serverSettings;
            return (settings != null && settings.data != null) && !TextUtils.isEmpty(settings.data.reportEventUrl);
        }
    }

    @JsonField(key = "data")
    public ConfigData data;
}
