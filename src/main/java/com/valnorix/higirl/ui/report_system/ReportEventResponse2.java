/*
 * Maps an event list response through JsonField names: code and message at the top level, and data
 * holding a page with total, page number, size and a list of events, each carrying an id,
 * eligibility text, title, registration start and end strings and an image holding its original
 * image string.
 */
package com.valnorix.higirl.ui.report_system;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;

/**
 * 活动列表模型
 */
public class ReportEventResponse2 {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public ReportEventPage data;

    class ReportEventPage {
        @JsonField(name = "total")
        public int total;
        /**
         * The JSON key is the single letter p, read into page.
         */
        @JsonField(name = "p")
        public int page;
        @JsonField(name = "size")
        public int size;

        @JsonField(name = "list")
        public ArrayList<ReportEvent> list;
    }

    class ReportEvent {

        @JsonField(name = "report_event_id")
        public String reportEventId;
        @JsonField(name = "eligibility_status_message")
        public String eligibilityStatusMessage;          //资格文字提示
        @JsonField(name = "report_event_title")
        public String reportEventTitle;          //活动标题

        @JsonField(name = "registration_starttime")
        public String registrationStartTime;   //报名开始时间
        @JsonField(name = "registration_endtime")
        public String registrationEndTime;     //报名结束时间
        /**
         * This key, imageModel, is camel case, unlike the other keys in this response.
         */
        @JsonField(name = "imageModel")
        public EventImage eventImage;
    }

    class EventImage{
        @JsonField(name = "image_original")
        public String imageOriginal;
    }

}
