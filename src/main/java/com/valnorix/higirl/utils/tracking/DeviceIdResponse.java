/*
 * Holds a parsed device-id reply: a status code and a nested data object carrying deviceId, mapped
 * from JSON by field name.
 */
package com.valnorix.higirl.utils.tracking;

import com.valnorix.json.annotation.JsonField;

/** 获取设备id的接口响应
 */
public class DeviceIdResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public DeviceInfo data;

    public class DeviceInfo {
        @JsonField(name = "deviceId")
        public String deviceId;
    }
}
