/*
 * Plain data model for goods tiles. BrandList holds one item's fields, each annotated with the
 * JSON key it is read from, and NoticeData is left at 1.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import com.valnorix.json.annotations.JsonField;

public class GoodsBase{

	public int NoticeData = 1;
	
	public static class BrandList extends GoodsBase{
		@JsonField(value="goodsId")
		public String goodsId;
		@JsonField(value="goodsName")
		public String goodsName;
		@JsonField(value="price")
		public String price;
		@JsonField(value="imageUrl")
		public String imageUrl;
		@JsonField(value="image_width")
		public int imageWidth;
		@JsonField(value="image_height")
		public int imageHeight;
		@JsonField(value="isHot")
		public int isHot;		
		
		public BrandList(){
			NoticeData = 1;
		}
	}
	
}
