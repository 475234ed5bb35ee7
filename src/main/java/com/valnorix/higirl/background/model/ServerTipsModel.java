/*
 * Server tips with a String code, two int counters and one tip record under data.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ServerTipsModel {
	@JsonField(name = "code")
	public String code;
	@JsonField(name = "report_count")
	public int report_count;
	/**
	 * Data.list holds a single InfoModel object, not a collection, despite its JSON key name.
	 */
	@JsonField(name = "data")
	public Data data;
	@JsonField(name = "order_count")
	public int order_count;

	public class Data {
		@JsonField(name = "list")
		public InfoModel list;

	}

	public class InfoModel {
		@JsonField(name = "add_time")
		public String add_time;
		@JsonField(name = "admin_id")
		public String admin_id;
		@JsonField(name = "type")
		public String type;
		@JsonField(name = "id")
		public String id;
		@JsonField(name = "content")
		public String content;
		
	}

}
