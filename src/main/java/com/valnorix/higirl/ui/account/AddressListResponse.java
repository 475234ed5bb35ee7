/*
 * Maps an address list reply: a status code, a message, and data carrying the address entries plus
 * the default address id.
 */
package com.valnorix.higirl.ui.account;

import java.util.List;

import com.valnorix.json.annotation.JsonField;

public class AddressListResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public AddressListData data;

    public class AddressListData {
        @JsonField(name = "list")
        public List<AddressItem> list;

        @JsonField(name = "default_address_id")
        public String defaultAddressId;
    }
}
