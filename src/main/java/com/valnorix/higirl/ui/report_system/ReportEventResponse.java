/*
 * Plain holder classes that the app's JSON helper fills from the event detail response, each field
 * mapped by the name in its JsonField annotation. The top level carries a status code, a message
 * and data. Data holds reportEventInfo, which ActivityReportEventDetail reads for the header,
 * times and registration rules, and the goods list, whose entries ViewReportedGoodsItem binds.
 */
package com.valnorix.higirl.ui.report_system;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;

public class ReportEventResponse {
    /**
     * 0 means success to ActivityReportEventDetail; any other value makes it toast message
     * instead.
     */
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public ReportEventData data;

    class ImageInfo {
        @JsonField(name = "image_original")
        public String imageUrl;
    }

    class ReportedGoods {
        @JsonField(name = "main_image")
        public ImageInfo mainImage;

        @JsonField(name = "goods_name")
        public String goodsName;

        @JsonField(name = "sku_final_price")
        public String finalPrice;

        @JsonField(name = "report_event_goods_price")
        public String reportPrice;

        /**
         * Kept as a string; the screens compare it with "0", "1", "-1" and "-2".
         */
        @JsonField(name = "status")
        public String status;

        @JsonField(name = "reject_reason")
        public String rejectReason;
    }

    class ReportEventInfo {
        @JsonField(name = "admin_account_id")
        public String adminAccountId;

        /**
         * 0 blocks the report button on the detail screen; any other value opens the goods list.
         */
        @JsonField(name = "allow_registration")
        public int allowRegistration;

        @JsonField(name = "allow_registration_message")
        public String registrationMessage;

        /**
         * Numeric text that the detail screen converts into the int goodsId.
         */
        @JsonField(name = "event_number")
        public String eventNumber;

        @JsonField(name = "report_event_title")
        public String title;

        @JsonField(name = "report_event_desc")
        public String description;

        @JsonField(name = "reporting_conditions")
        public String conditions;

        @JsonField(name = "registration_starttime")
        public String registrationStart;

        @JsonField(name = "registration_endtime")
        public String registrationEnd;

        @JsonField(name = "report_event_start")
        public String reportStart;

        @JsonField(name = "report_event_end")
        public String reportEnd;

        @JsonField(name = "imageModel")
        public ReportEventResponse2.EventImage imageModel;

        @JsonField(name = "eligibility_status_message")
        public String eligibilityMessage;
    }

    class ReportEventData {
        @JsonField(name = "reportEventInfo")
        public ReportEventInfo eventInfo;

        /**
         * May be null or empty; the detail screen then shows the full introduction and no reasons.
         */
        @JsonField(name = "report_event_goods_list")
        public ArrayList<ReportedGoods> goodsList;
    }
}
