/*
 * Maps a response listing categories. Each Data entry carries its own cid, parent_cid and level,
 * plus ids and names for the first to fourth levels.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CategoryModel {

	@JsonField(value = "code")
	public int code;
	@JsonField(value = "data")
	public List<Data> data;

	/**
	 * A static nested class, unlike the inner classes of the other models, so it can be built
	 * without an enclosing CategoryModel.
	 */
	public static class Data {
		@JsonField(value = "level")
		public String level;

		@JsonField(value = "cid")
		public String cid;

		@JsonField(value = "parent_cid")
		public String parent_cid;

		@JsonField(value = "name")
		public String name;

		@JsonField(value = "aptitude")
		public String aptitude;

		@JsonField(value = "third_id")
		public String third_id;

		@JsonField(value = "create_time")
		public String create_time;

		@JsonField(value = "second_id")
		public String second_id;

		@JsonField(value = "modify_time")
		public String modify_time;

		@JsonField(value = "second_name")
		public String second_name;

		/**
		 * Kept as a String rather than a boolean, so callers must compare its text.
		 */
		@JsonField(value = "is_parent")
		public String is_parent;

		@JsonField(value = "first_id")
		public String first_id;

		@JsonField(value = "creater")
		public String creater;

		@JsonField(value = "sort_order")
		public String sort_order;

		@JsonField(value = "first_name")
		public String first_name;

		@JsonField(value = "modifier")
		public String modifier;

		/**
		 * fourth_id and fourth_name fill out the same per-level id and name pairs as first, second
		 * and third.
		 */
		@JsonField(value = "fourth_id")
		public String fourth_id;

		@JsonField(value = "status")
		public String status;
		
		@JsonField(value = "third_name")
		public String third_name;
		
		@JsonField(value = "fourth_name")
		public String fourth_name;
	}
}
