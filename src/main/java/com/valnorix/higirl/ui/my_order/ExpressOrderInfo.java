/*
 * Plain data model that the JSON layer fills by matching each @JsonField name to a key in the
 * server response, holding one order's shipping details. It carries the receiver's contact data,
 * the delivery route, identity-card data and images, and a list of shipped packages. Each package
 * in turn holds its own list of tracking records, so the data nests as order, then packages, then
 * tracking steps. No methods act on the data; callers read the public fields directly.
 */
package com.valnorix.higirl.ui.my_order;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.List;

/**
 * 物流信息
 */
public class ExpressOrderInfo
{
    /**
     * Each element maps one object of the "logistics" JSON array, in array order.
     */
    @JsonField(name = "logistics")
    public List<LogisticsPackage> logistics;

    @JsonField(name = "receiver_name")
    public String receiverName;

    @JsonField(name = "receiver_mobile")
    public String receiverMobile;

    @JsonField(name = "receiver_zipcode")
    public String receiverZipcode;

    @JsonField(name = "receiver_address")
    public String receiverAddress;

    @JsonField(name = "express_type")
    public String expressType;

    @JsonField(name = "path_name")
    public String pathName;
    
    @JsonField(name = "path_desc")
    public String pathDesc;

    @JsonField(name = "identity_card_number")
    public String identityCardNumber;

    @JsonField(name = "identity_card_positive_img")
    public ImageInfoModel identityCardPositiveImg;

    @JsonField(name = "identity_card_negative_img")
    public ImageInfoModel identityCardNegativeImg;
    
    /**
     * Declared as a primitive int, so it holds 0 unless the parser sets it.
     */
    @JsonField(name = "identity_card_update_flag")
    public int identityCardUpdateFlag;

    /**
     * A non-static inner class, so by the Java language rules each instance needs an enclosing
     * ExpressOrderInfo instance to be created.
     */
    public class LogisticsPackage
    {
        @JsonField(name = "logistics_company_id")
        public String logisticsCompanyId;

        @JsonField(name = "logistics_company")
        public String logisticsCompany;

        @JsonField(name = "logistics_id")
        public String logisticsId;

        @JsonField(name = "logistics_number")
        public String logisticsNumber;

        @JsonField(name = "logistics_segment")
        public String logisticsSegment;

        /**
         * Tracking records belonging only to this package, not to the whole order.
         */
        @JsonField(name = "express_info")
        public List<TrackingRecord> expressInfo;

        /**
         * Dates and times are kept as the raw strings from the response; nothing here parses them.
         */
        @JsonField(name = "flight_dep_date")
        public String flightDepDate;

        @JsonField(name = "flight_no")
        public String flightNo;

        @JsonField(name = "package_id")
        public String packageId;

        @JsonField(name = "send_time")
        public String sendTime;
    }

    public class TrackingRecord
    {
        @JsonField(name = "tracking_time")
        public String trackingTime;

        @JsonField(name = "tracking_message")
        public String trackingMessage;
    }
}
