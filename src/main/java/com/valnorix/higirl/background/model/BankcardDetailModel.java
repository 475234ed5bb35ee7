/*
 * Maps a response whose data key holds one bank card's details. The same BankcardInfo shape is
 * reused by BillListModel.BillInfo for the card a bill refers to.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class BankcardDetailModel {
	@JsonField(value = "code")
	public int code;
	@JsonField(value = "message")
	public String message;
	@JsonField(value = "data")
	public BankcardInfo data;

	/**
	 * Non-static inner class, so an instance needs an enclosing BankcardDetailModel. Every value
	 * here, times and status included, is kept as a String.
	 */
	public class BankcardInfo {
		@JsonField(value = "account_id")
		public String account_id;
		@JsonField(value = "bankcard_acctype")
		public String bankcard_acctype;
		@JsonField(value = "bankcard_ctime")
		public String bankcard_ctime;
		@JsonField(value = "bankcard_mtime")
		public String bankcard_mtime;
		@JsonField(value = "bankcard_name")
		public String bankcard_name;
		@JsonField(value = "bankcard_no")
		public String bankcard_no;
		@JsonField(value = "bankcard_status")
		public String bankcard_status;
		@JsonField(value = "merchant_code")
		public String merchant_code;
		@JsonField(value = "opening_bank_city")
		public String opening_bank_city;
		@JsonField(value = "opening_bank_code")
		public String opening_bank_code;
		@JsonField(value = "opening_bank_province")
		public String opening_bank_province;
		@JsonField(value = "opening_bank_subbranch")
		public String opening_bank_subbranch;
		@JsonField(value = "pic_url")
		public String pic_url;
		@JsonField(value = "bankcard_status_text")
		public String bankcard_status_text;
	}
}
