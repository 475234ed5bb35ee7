/*
 * Maps a paged trade-history response: a status code and message, then a page holding size, total
 * and the list of trade records. Each record mixes server fields, with the amount kept as a string
 * and the date as a long, with view-side fields that have no JSON mapping.
 */
package com.valnorix.higirl.ui.income;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class TradeListResponse {
	@JsonField(name="code")
	public int statusCode;
	@JsonField(name="message")
	public String message;
	@JsonField(name="data")
	public TradePage data;

	//
	// models
	//
	public class TradePage{
		@JsonField(name="size")
		public int size;
		@JsonField(name="total")
		public int total;
		@JsonField(name="list")
		public List<TradeRecord> list;
	}

	public class TradeRecord{
		@JsonField(name="busi_type")
		public String busiType;
		@JsonField(name="busi_type_desc")
		public String busiTypeDesc;
		@JsonField(name="ref_busid")
		public String refBusId;
		@JsonField(name="trade_date")
		public long tradeDate;
		@JsonField(name="trade_amount")
		public String tradeAmount;
		@JsonField(name="trade_dir")
		public String tradeDir;
		@JsonField(name="trade_no")
		public String tradeNo;
		@JsonField(name="trade_remark")
		public String tradeRemark;
		@JsonField(name="trade_status")
		public String tradeStatus;
		@JsonField(name="trade_status_desc")
		public String tradeStatusDesc;
		@JsonField(name="trade_type_desc")
		public String tradeTypeDesc;

		/**
		 * These carry no JsonField annotation, so they hold UI state set on the client; the
		 * constructor starts both as false.
		 */
		public boolean selected;
		public boolean expanded;

		public String displayText;
		public TradeRecord parentRecord;

		public TradeRecord(){
			selected = false;
			expanded = false;
		}
	}
}
