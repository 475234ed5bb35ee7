/*
 * Holds one bank entry read from JSON: its code, name and picture URL.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class BankModel {

	@JsonField(value = "bank_code")
	public String bank_code;

	@JsonField(value = "bank_name")
	public String bank_name;

	@JsonField(value = "picurl")
	public String picurl;

}
