/*
 * Basic shop details with an int code, all shop fields held as Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ShopDetailModel {
	@JsonField(name = "code")
	public int code;

	@JsonField(name = "data")
	public ShopDetail data;

	public class ShopDetail {
		@JsonField(name = "shop_id")
		public String shop_id;

		@JsonField(name = "shop_name")
		public String shop_name;

		/**
		 * shop_logo is a plain String here, while the ShopInfo inside OrderDataNewModel holds the
		 * logo as an ImageInfoModel.
		 */
		@JsonField(name = "shop_logo")
		public String shop_logo;

		@JsonField(name = "shop_status")
		public String shop_status;

		@JsonField(name = "shop_weixin")
		public String shop_weixin;

		@JsonField(name = "shop_desc")
		public String shop_desc;

		@JsonField(name = "shop_ctime")
		public String shop_ctime;

		@JsonField(name = "shop_mtime")
		public String shop_mtime;
	}
}
