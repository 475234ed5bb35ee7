/*
 * Extends RequestModel with private agreement data and exposes it through two null-tolerant
 * getters.
 */
package com.valnorix.higirl.background.model;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;

public class WithdrawStatusModel extends RequestModel {
    private static final String AGREEMENT_STATUS_UNREAD = "0";

    @JsonField(name = "data")
    private Data data;

    /**
     * Returns "" when data is absent, but can still return null if data exists without
     * agreement_url.
     */
    public String getAgreementUrl() {
        return data != null ? data.agreementUrl : "";
    }

    /**
     * Returns false when data is absent; otherwise it defers to Data.isAgree.
     */
    public boolean isAgree() {
        return data != null ? data.isAgree() : false;
    }

    class Data {
        @JsonField(name = "agreement_status")
        String agreementStatus;
        @JsonField(name = "agreement_url")
        String agreementUrl;

        /**
         * True for any status other than "0": "1" gives true, "0" gives false, and a missing null
         * status also gives true.
         */
        public boolean isAgree() {
            return !TextUtils.equals(AGREEMENT_STATUS_UNREAD, agreementStatus);
        }
    }
}
