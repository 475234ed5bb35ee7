/*
 * Maps the JSON of a certification status response: a result code and, under data, the
 * certification flag, type, reject reason and a list of submitted images.
 */
package com.valnorix.higirl.ui.shop_setting;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.List;

public class CertificationResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public CertificationData data;

    /**
     * Its images list is read by slot position, so index 0 to 2 correspond to the first to third
     * image.
     */
    public class CertificationData {

        @JsonField(name = "certification_flag")
        public int status;

        @JsonField(name = "certification_type")
        public String buyerType;

        @JsonField(name = "certification_reject_reason")
        public String message;

        @JsonField(name = "certificationList")
        public List<ImageInfoModel> images;

    }

}
