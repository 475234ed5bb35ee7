/*
 * Server configuration with an int code and a patch description nested two levels deep.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ServerConfModel {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "data")
    public Data data;

    /**
     * Unlike most models here, Data and PatchInfo are static nested classes, so they can be
     * created without an enclosing ServerConfModel instance.
     */
    public static class Data {
        @JsonField(name = "patch")
        public PatchInfo patch;

        /**
         * Every patch field, including id, cver and the times, is a String with no parsing or
         * checks.
         */
        public static class PatchInfo {
            @JsonField(name = "id")
            public String id;
            @JsonField(name = "app")
            public String app;
            @JsonField(name = "cver")
            public String cver;
            @JsonField(name = "patch_url")
            public String patch_url;
            @JsonField(name = "via")
            public String via;
            @JsonField(name = "ctime")
            public String ctime;
            @JsonField(name = "author")
            public String author;
            @JsonField(name = "status")
            public String status;
            @JsonField(name = "editor")
            public String editor;
            @JsonField(name = "edit_time")
            public String edit_time;
        }
    }
}
