/*
 * Maps a JSON reply holding a message and a data object, where the data object has a list of
 * deposit records and a total count; each field binds by the name given in its JsonField
 * annotation.
 */
package com.valnorix.higirl.ui.income.deposits;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class DepositListResponse {

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public DepositListData data;

    public class DepositListData {
        @JsonField(name = "list")
        public List<DepositRecord> list;

        @JsonField(name = "total")
        public int total;
    }

    public class DepositRecord {
        @JsonField(name = "operation")
        public String operation;

        @JsonField(name = "status")
        public String status;

        @JsonField(name = "amount")
        public String amount;

        /**
         * ctime is kept as text, and ViewDepositItem turns it into a number with Long.valueOf
         * before formatting it as a time.
         */
        @JsonField(name = "ctime")
        public String ctime;
    }
}
