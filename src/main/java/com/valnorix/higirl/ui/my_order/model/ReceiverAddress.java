/*
 * Holds one receiver address together with the refund request id it belongs to, filled either from
 * Intent extras or from an AddressDefaultResponse. Both fillers overwrite the address fields, but
 * only readFromIntent can set requestId, so an id read from an intent survives a later copyFrom.
 * getFullAddress then builds one display string from whichever fields are set.
 */
package com.valnorix.higirl.ui.my_order.model;

import android.content.Intent;
import android.text.TextUtils;

public class ReceiverAddress {
    public String returnAddressId;
    public String name;
    public String mobile;
    public String zipcode;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String address;
    public String description;
    public int isDefault;
    public String ctime;
    public String mtime;
    /**
     * Set only by readFromIntent, and only from a non-empty extra.
     */
    public String requestId;

    /**
     * Every address field is overwritten. An absent string extra yields null and an absent
     * is_default yields 0, so reading a partial intent clears the fields it lacks.
     */
    public void readFromIntent(Intent intent) {
        returnAddressId = intent.getStringExtra("return_address_id");
        name = intent.getStringExtra("name");
        mobile = intent.getStringExtra("mobile");
        zipcode = intent.getStringExtra("zipcode");
        country = intent.getStringExtra("country");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        district = intent.getStringExtra("district");
        street = intent.getStringExtra("street");
        address = intent.getStringExtra("address");
        description = intent.getStringExtra("description");
        isDefault = intent.getIntExtra("is_default", 0);
        ctime = intent.getStringExtra("ctime");
        mtime = intent.getStringExtra("mtime");
        String reqId = intent.getStringExtra("request_id");
        // keep the current request id when the intent carries none
        if (!TextUtils.isEmpty(reqId)) {
            requestId = reqId;
        }
    }

    /**
     * A non-empty address wins outright; otherwise the non-empty parts are joined with no
     * separator. For example, an empty address with province "P", city "C" and street "S" gives
     * "PCS", and all parts empty give "" rather than null.
     */
    public String getFullAddress() {
        String addr = null;

        if (TextUtils.isEmpty(address)) {
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(country)) {
                sb.append(country);
            }
            if (!TextUtils.isEmpty(province)) {
                sb.append(province);
            }
            if (!TextUtils.isEmpty(city)) {
                sb.append(city);
            }
            if (!TextUtils.isEmpty(district)) {
                sb.append(district);
            }
            if (!TextUtils.isEmpty(street)) {
                sb.append(street);
            }

            addr = sb.toString();
        } else {
            addr = address;
        }


        return addr;
    }

    public void copyFrom(AddressDefaultResponse addrResp) {
        // Returns with every field unchanged when there is no response or no data.
        if (addrResp == null || addrResp.data == null) return;

        this.returnAddressId = addrResp.data.returnAddressId;
        this.name = addrResp.data.name;
        this.mobile = addrResp.data.mobile;
        this.zipcode = addrResp.data.zipcode;
        this.country = addrResp.data.country;
        this.province = addrResp.data.province;
        this.city = addrResp.data.city;
        this.district = addrResp.data.district;
        this.street = addrResp.data.street;
        this.address = addrResp.data.address;
        this.description = addrResp.data.description;
        this.isDefault = addrResp.data.isDefault;
        this.ctime = addrResp.data.ctime;
        this.mtime = addrResp.data.mtime;
    }
}
