/*
 * Maps the shared response fields: code and message, plus paging values p, total and size.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class CommonModel {

	@JsonField(value = "code")
	public int code;

	@JsonField(value = "message")
	public String message;
	
	@JsonField(value = "p")
	public int p;
	
	@JsonField(value = "total")
	public int total;
	
	@JsonField(value = "size")
	public int size;
}
