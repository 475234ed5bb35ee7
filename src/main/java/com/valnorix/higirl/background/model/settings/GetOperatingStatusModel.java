/*
 * Holds the response for reading the shop's operating status: a code and message plus a Data
 * block. Each field carries its JSON key in a JsonField annotation.
 */
package com.valnorix.higirl.background.model.settings;

import com.valnorix.json.annotation.JsonField;

/**
 * 获取店铺营业状态
 */
public class GetOperatingStatusModel {
    /** 错误码 */
    @JsonField(name = "code")
    public int code;
    /** 错误信息 */
    @JsonField(name = "message")
    public String message;
    /** 业务结构体 */
    @JsonField(name = "data")
    public Data data;

    /**
     * Data is a non-static inner class, so each instance is tied to an enclosing
     * GetOperatingStatusModel. Every status field, including can_resume_business, is kept as text
     * rather than as a number or boolean.
     */
    public class Data{
        /** 营业状态 */
        @JsonField(name = "out_business_status")
        public String out_business_status;
        /** 休息原因 */
        @JsonField(name = "out_business_message")
        public String out_business_message;
        /** 恢复营业时间 */
        @JsonField(name = "out_business_time")
        public String out_business_time;
        /** 店铺状态文字描述 */
        @JsonField(name = "out_business_status_text")
        public String out_business_status_text;
        /** 是否允许提前恢复营业 */
        @JsonField(name = "can_resume_business")
        public String can_resume_business;
    }
}
