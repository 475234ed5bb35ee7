/*
 * Checked exception that carries an optional detail message and a public errorCode, which defaults
 * to -1.
 */
package com.valnorix.api;

public class ApiException extends Exception {
	private String detail;
	public int errorCode = -1;
	public ApiException() {
		super();
	}
	public ApiException(String detailMessage) {
		super(detailMessage);
		detail = detailMessage;
	}
	public int getErrorCode () {
		return errorCode;
	};
	public String getDetail() {
		return detail;
	}
}
