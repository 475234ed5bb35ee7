/*
 * Logistics record returned with an int code, all shipment details held as Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class SupplementExpressModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public Data data;

	/**
	 * The carrier is identified three ways: logistics_company_id, logistics_company_code and the
	 * logistics_company name. The flight fields are raw text.
	 */
	public class Data {
		@JsonField(name = "logistics_id")
		public String logistics_id;
		@JsonField(name = "package_id")
		public String package_id;
		@JsonField(name = "logistics_company_code")
		public String logistics_company_code;
		@JsonField(name = "logistics_number")
		public String logistics_number;
		@JsonField(name = "logistics_company")
		public String logistics_company;
		@JsonField(name = "send_time")
		public String send_time;
		@JsonField(name = "logistics_company_id")
		public String logistics_company_id;
		@JsonField(name = "flight_no")
		public String flight_no;
		@JsonField(name = "flight_dep_date")
		public String flight_dep_date;

	}

}
