/*
 * Maps an API reply whose data object holds the return addresses under the key "list". Each entry
 * carries a contact, the location parts, a free address, timestamps and a default flag, all as
 * strings except that flag.
 */
package com.valnorix.higirl.ui.shop_setting.response;

import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class AddressResponse extends ApiResponse {
    /**
     * The JSON nests the entries as data.list, so callers reach them through data.addresses.
     */
    @JsonField(name = "data")
    public AddressList data;

    public class AddressList{
        @JsonField(name = "list")
        public List<Address> addresses;
    }

    public class Address{
        @JsonField(name = "return_address_id")
        public String returnAddressId;

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "mobile")
        public String mobile;

        @JsonField(name = "country")
        public String country;

        @JsonField(name = "province")
        public String province;

        @JsonField(name = "city")
        public String city;

        @JsonField(name = "district")
        public String district;

        @JsonField(name = "zipcode")
        public String zipcode;

        @JsonField(name = "street")
        public String street;

        @JsonField(name = "address")
        public String address;

        @JsonField(name = "description")
        public String description;

        /**
         * Declared as an int rather than a boolean, so it holds whatever number the JSON field
         * carries.
         */
        @JsonField(name = "is_default")
        public int isDefault;

        /**
         * Create and modify times stay as the raw strings from the server; nothing here parses
         * them.
         */
        @JsonField(name = "ctime")
        public String createTime;

        @JsonField(name = "mtime")
        public String modifyTime;
    }
}
