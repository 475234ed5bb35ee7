/*
 * Release check result: a status code plus update details, all held as Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ReleaseInfo {
    /**
     * Here code is a String, unlike the int code of most models in this package, so it is compared
     * as text.
     */
    @JsonField(name = "code")
    public String code;
    @JsonField(name = "data")
    public Data data;

    public class Data {
        /**
         * force_update and update_flag are Strings, so any decision based on them compares text
         * rather than booleans.
         */
        @JsonField(name = "force_update")
        public String force_update;
        @JsonField(name = "update_flag")
        public String update_flag;
        @JsonField(name = "url")
        public String url;
        @JsonField(name = "version")
        public String version;
        @JsonField(name = "version_feature")
        public String version_feature;
        @JsonField(name = "version_name")
        public String version_name;
    }
}
