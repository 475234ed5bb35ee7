/*
 * Minimal response with only an int code and a message.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class SimpleModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "message")
	public String message;
}
