/*
 * Response carrying the report types a comment can be reported under, each with a type key and
 * display text.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CommentReportResponse {

    @JsonField(name = "data")
    public ReportData data;

    public static class ReportData {
        @JsonField(name = "comment_report_type")
        public List<ReportType> reportTypes;

        public static class ReportType {
            @JsonField(name = "report_type")
            public String reportType;
            @JsonField(name = "text")
            public String text;
            /**
             * Not tied to a JSON key; starts false and holds only state set in code.
             */
            public boolean selected = false;
        }
    }
}
