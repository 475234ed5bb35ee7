/*
 * Response with an int code and a share_url String nested under data.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ShareCreateModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public ShareCreate data;

	public class ShareCreate {
		@JsonField(name = "share_url")
		public String share_url;
	}
}
