/*
 * Paged list of summary records with an int code. Data carries the page, and Summary carries each
 * record.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class SummaryListModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public Data data;

	/**
	 * Paging has the same shape as OrderListModel: the key list fills lists, and total, page and
	 * count are ints.
	 */
	public class Data {
		@JsonField(name = "list")
		public List<Summary> lists;

		@JsonField(name = "total")
		public int total;

		@JsonField(name = "page")
		public int page;

		@JsonField(name = "count")
		public int count;
	}

	/**
	 * Every summary field, including times and totals, is a String, so numbers and dates must be
	 * parsed by the caller.
	 */
	public class Summary {
		@JsonField(name = "summary_id")
		public String summary_id;

		@JsonField(name = "shop_id")
		public String shop_id;

		@JsonField(name = "buyer_id")
		public String buyer_id;

		@JsonField(name = "summary_ctime")
		public String summary_ctime;

		@JsonField(name = "summary_mtime")
		public String summary_mtime;

		@JsonField(name = "summary_ltime")
		public String summary_ltime;

		@JsonField(name = "receiver_name")
		public String receiver_name;

		@JsonField(name = "receiver_mobile")
		public String receiver_mobile;

		@JsonField(name = "receiver_address")
		public String receiver_address;

		@JsonField(name = "summary_total")
		public String summary_total;

		@JsonField(name = "summary_amount")
		public String summary_amount;
	}
}
