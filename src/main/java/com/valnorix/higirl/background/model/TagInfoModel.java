/*
 * Tag text with a float x and y position, read from the keys tag_name, x and y.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class TagInfoModel {
	@JsonField(name = "tag_name")
	public String tag_name;
	
	@JsonField(name = "x")
	public float x;
	
	@JsonField(name = "y")
	public float y;
}
