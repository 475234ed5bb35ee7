/*
 * Paged withdrawal history with an int code and a message. Records are grouped three levels deep
 * as Data, then WithDrawChildHistory groups with a title, then Item entries.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;
import java.util.List;

public class WithDrawHistoryListModel {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public Data data;

    public class Data {
        @JsonField(name = "p")
        public int p;
        @JsonField(name = "total")
        public int total;
        @JsonField(name = "size")
        public int size;
        @JsonField(name = "list")
        public ArrayList<WithDrawChildHistory> list;

        /**
         * Starts list as an empty ArrayList, so a freshly built Data has an empty list rather than
         * null.
         */
        public Data() {
            super();
            list = new ArrayList<>();
        }

        public class WithDrawChildHistory {
            @JsonField(name = "title")
            public String title;
            @JsonField(name = "items")
            public List<Item> items;

            /**
             * Starts items empty in the same way. As a non-static inner class, each group needs an
             * enclosing Data instance to be created.
             */
            public WithDrawChildHistory() {
                super();
                items = new ArrayList<>();
            }

            /**
             * Each entry keeps its date, amount and status label as display text.
             */
            public class Item {
                @JsonField(name = "w_date")
                public String w_date;

                @JsonField(name = "amount")
                public String amount;

                @JsonField(name = "status_text")
                public String status_text;

            }
        }

    }

}
