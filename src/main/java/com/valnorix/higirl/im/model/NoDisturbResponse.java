/*
 * Holds notification settings: a data object with a no_disturb part (switch plus begin and end
 * time strings) and a message_tip part (switch, sound, vibrate).
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class NoDisturbResponse {

    @JsonField(value = "data")
    public NoDisturbData data;

    public static class NoDisturbData {
        @JsonField(value = "no_disturb")
        public NoDisturbSetting noDisturb;
        @JsonField(value = "message_tip")
        public MessageTipSetting messageTip;

        public static class NoDisturbSetting {
            /**
             * Both nested settings map the JSON key switch to switchOn, since switch is a Java
             * keyword and cannot name a field.
             */
            @JsonField(value = "switch")
            public int switchOn;
            @JsonField(value = "begin_time")
            public String beginTime;
            @JsonField(value = "end_time")
            public String endTime;
        }

        public static class MessageTipSetting {
            @JsonField(value = "switch")
            public int switchOn;
            @JsonField(value = "sound")
            public int sound;
            @JsonField(value = "vibrate")
            public int vibrate;
        }
    }
}
