/*
 * Holds one address entry's id, read from the address_id field.
 */
package com.valnorix.higirl.ui.account;

import com.valnorix.json.annotation.JsonField;

public class AddressItem {
    @JsonField(name = "address_id")
    public String addressId;
}
