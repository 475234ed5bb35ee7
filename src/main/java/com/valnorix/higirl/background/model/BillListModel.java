/*
 * Maps a paged bill list: a code plus a data section holding the bills, total, count and page
 * number. Each bill is a BillInfo.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class BillListModel {
	
	@JsonField(value = "code")
	public int code;
	
	@JsonField(value = "data")
	public Data data;
	
	public class Data{
		@JsonField(value = "list")
		public List<BillInfo> lists;
		
		@JsonField(value = "total")
		public int total;
		
		@JsonField(value = "count")
		public int count;
		
		/**
		 * The JSON key p is exposed under the field name page.
		 */
		@JsonField(value = "p")
		public int page;
	}
	
	public class BillInfo{
		@JsonField(value = "bill_id")
		public String bill_id;
		
		@JsonField(value = "order_id")
		public String order_id;
		
		@JsonField(value = "bill_info")
		public String bill_info;
		
		@JsonField(value = "bill_total")
		public String bill_total;
		
		@JsonField(value = "bill_text")
		public String bill_text;
		
		@JsonField(value = "shop_id")
		public String shop_id;
		
		/**
		 * bill_type and bill_success are read as ints, while amounts and times stay Strings.
		 */
		@JsonField(value = "bill_type")
		public int bill_type;
		
		@JsonField(value = "bill_success")
		public int bill_success;
		
		@JsonField(value = "bill_ctime")
		public  String bill_ctime;
		
		@JsonField(value = "bill_mtime")
		public String bill_mtime;
		
		/**
		 * Nested objects for the bill's order and its bank card; the card uses
		 * BankcardDetailModel's shape.
		 */
		@JsonField(value = "bill_order")
		public OrderData bill_order;
		
		@JsonField(value = "bill_bankcard")
		public BankcardDetailModel.BankcardInfo bill_bankcard;
	}
}
