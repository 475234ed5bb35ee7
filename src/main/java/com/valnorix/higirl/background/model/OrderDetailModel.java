/*
 * Response with an int code and one OrderData payload, without a message.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class OrderDetailModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public OrderData data;

}
