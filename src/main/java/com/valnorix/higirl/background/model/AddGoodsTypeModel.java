/*
 * Maps a response whose code and message come with one goods category under the data key.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.ui.my_goods.GoodsCategoryResponse;

public class AddGoodsTypeModel {
	@JsonField(value = "code")
	public int code;

	@JsonField(value = "message")
	public String message;
	
	@JsonField(value = "data")
	public GoodsCategoryResponse.GoodsCategory category;
}
