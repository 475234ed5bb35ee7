/*
 * Maps a response whose data is a list of brands, each with id, name, link, font color and logo.
 * Its inner BrandModel is separate from the top-level BrandModel class.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class BrandListModel {
	@JsonField(value = "code")
	public int code;

	@JsonField(value = "message")
	public String message;
	
	@JsonField(value = "data")
	public List<BrandModel> data;

	public class BrandModel{
		@JsonField(value = "id")
		public String id;
		
		@JsonField(value = "name")
		public String name;
		
		@JsonField(value = "wap_url")
		public String wap_url;
		
		@JsonField(value = "font_color")
		public String font_color;
		
		@JsonField(value = "logo")
		public String logo;
	}
}
