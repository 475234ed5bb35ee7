/*
 * Holds a parsed JSON reply with an integer status code and an image-info payload.
 */
package com.valnorix.higirl.ui.my_message.group_chat.simple_goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

public class ImageInfoResponse {

	@JsonField(name = "code")
	public int code;
	@JsonField(name = "data")
	public ImageInfoModel data;

}
