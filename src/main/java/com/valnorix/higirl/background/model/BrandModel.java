/*
 * Holds one brand record read from JSON. Every field, including status, times and sort_level, is
 * kept as a String, so callers parse any number themselves.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class BrandModel {
	@JsonField(value = "id")
	public String id;
	
	@JsonField(value = "name")
	public String name;
	
	@JsonField(value = "name_cn")
	public String name_cn;
	
	@JsonField(value = "status")
	public String status;
	
	@JsonField(value = "ctime")
	public String ctime;
	
	@JsonField(value = "mtime")
	public String mtime;
	
	@JsonField(value = "logo_path")
	public String logo_path;
	
	@JsonField(value = "story_imgs")
	public String story_imgs;
	
	@JsonField(value = "story_bg")
	public String story_bg;
	
	@JsonField(value = "font_color")
	public String font_color;
	
	@JsonField(value = "brand_desc")
	public String brand_desc;
	
	@JsonField(value = "brand_story")
	public String brand_story;
	
	@JsonField(value = "sort_level")
	public String sort_level;
	
}
