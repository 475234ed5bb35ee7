/*
 * Response model for help information, whose data holds two links, more and help, each read as
 * title, link URL and icon URL from the JSON keys text, url and icon.
 */
package com.valnorix.higirl.ui.main.model;

import com.valnorix.json.annotation.JsonField;

/**
 * @description 帮助信息 response
 *
 */
public class HelpInfoResponse {

    public class HelpMoreInfo {
        @JsonField(key = "more")
        public LinkInfo more;

        @JsonField(key = "help")
        public LinkInfo help;
    }

    public class LinkInfo {
        @JsonField(key = "text")
        public String title;

        @JsonField(key = "url")
        public String linkUrl;

        @JsonField(key = "icon")
        public String iconUrl;
    }

    @JsonField(key = "data")
    public HelpMoreInfo data;
}
