/*
 * Holds the parsed reply of the default return address request; ReceiverAddress.copyFrom copies
 * its data object field by field into its own fields.
 */
package com.valnorix.higirl.ui.my_order.model;

import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.json.annotation.JsonField;

public class AddressDefaultResponse extends RequestModel {

    /**
     * When this is null, ReceiverAddress.copyFrom returns without changing anything.
     */
    @JsonField(value = "data")
    public AddressData data;

    /**
     * A non-static inner class, so each instance belongs to an enclosing AddressDefaultResponse.
     */
    public class AddressData {
        @JsonField(value = "return_address_id")
        public String returnAddressId;

        @JsonField(value = "name")
        public String name;

        @JsonField(value = "mobile")
        public String mobile;

        @JsonField(value = "zipcode")
        public String zipcode;

        @JsonField(value = "country")
        public String country;

        @JsonField(value = "province")
        public String province;

        @JsonField(value = "city")
        public String city;

        @JsonField(value = "district")
        public String district;

        @JsonField(value = "street")
        public String street;

        @JsonField(value = "address")
        public String address;

        @JsonField(value = "description")
        public String description;

        /**
         * Parsed as an int, unlike the other fields, which are all kept as strings.
         */
        @JsonField(value = "is_default")
        public int isDefault;

        @JsonField(value = "ctime")
        public String ctime;

        @JsonField(value = "mtime")
        public String mtime;
    }
}
