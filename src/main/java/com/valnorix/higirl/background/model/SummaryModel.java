/*
 * Balance summary with an int code and a message. All amounts in Data are Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class SummaryModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "message")
	public String message;

	@JsonField(name = "data")
	public Data data;

	/**
	 * remainder, extracted and the bill_ values are text and must be parsed before they are
	 * compared or added.
	 */
	public class Data {
		@JsonField(name = "remainder")
		public String remainder;

		@JsonField(name = "extracted")
		public String extracted;

		@JsonField(name = "bill_total")
		public String bill_total;

		@JsonField(name = "bill_extractable")
		public String bill_extractable;

		@JsonField(name = "bill_processing")
		public String bill_processing;
	}
}
