/*
 * Maps a response carrying one bill, using BillListModel's BillInfo shape.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class BillDetailModel {

	@JsonField(value = "code")
	public int code;
	
	@JsonField(value = "data")
	public BillListModel.BillInfo data;
}
