/*
 * Paged list of OrderData with an int status code; the Data inner class holds the page.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class OrderListModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public Data data;

	/**
	 * The JSON key list fills the field lists. total, page and count are ints, kept as the server
	 * sent them.
	 */
	public class Data {
		@JsonField(name = "list")
		public List<OrderData> lists;

		@JsonField(name = "total")
		public int total;

		@JsonField(name = "page")
		public int page;

		@JsonField(name = "count")
		public int count;
	}

}
