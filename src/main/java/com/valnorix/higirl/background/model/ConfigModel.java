/*
 * Holds a parsed configuration reply: a status code and a Data block with the Android upgrade
 * details and a withdrawal notice.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ConfigModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public Data data;

    /**
     * It has no JsonField annotation and starts as true on every new instance.
     */
    public boolean isUpdate = true;

    public class Data{
        @JsonField(name = "android_force")
        public int android_force;
        @JsonField(name = "android_latest_version")
        public String android_latest_version;
        @JsonField(name = "android_release_note")
        public String android_release_note;
        @JsonField(name = "android_upgrade_url")
        public String android_upgrade_url;
        @JsonField(name = "android_versioncode")
        public int android_versioncode;
        @JsonField(name = "withdraw_notice")
        public String withdraw_notice;
    }
}
