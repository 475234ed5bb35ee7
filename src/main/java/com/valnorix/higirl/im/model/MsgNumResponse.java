/*
 * Holds a reply whose data object carries a single int count under msg_num.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class MsgNumResponse
{
    @JsonField(value = "data")
    public MsgNumData data;

    public static class MsgNumData
    {
        @JsonField(value = "msg_num")
        public int msgNum;
    }
}
