/*
 * One item line of an order, with its prices, images, return state and descriptive names read from
 * JSON. It is close to OrderDataNewModel.Sku but adds is_approve and goods_desc, and lacks
 * sku_props_list, currency_unit_cny, art_no and the currency symbol fields. Unlike Sku, it does
 * not implement Serializable.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class SkuModel {
	@JsonField(name = "remark")
	public String remark;
	
	@JsonField(name = "shop_remark")
	public String shop_remark;
	
	/**
	 * is_approve is an int, while most other flags here are Strings.
	 */
	@JsonField(name = "is_approve")
	public int is_approve;
	
	@JsonField(name = "id")
	public String id;
	
	/**
	 * Each price has a plain value and a _cny value, but only currency_unit is present, so this
	 * model has no separate unit for the _cny prices.
	 */
	@JsonField(name = "sku_final_price")
	public String sku_final_price;
	
	@JsonField(name = "sku_final_price_cny")
	public String sku_final_price_cny;
	
	@JsonField(name = "shopping_quantity")
	public int shopping_quantity;
	
	@JsonField(name = "main_image")
	public ImageInfoModel main_image;
	
	@JsonField(name = "currency_unit")
	public String currency_unit;
	
	@JsonField(name = "goods_name")
	public String goods_name;
	
	@JsonField(name = "quality")
	public String quality;
	
	@JsonField(name = "return_able")
	public String return_able;
	
	@JsonField(name = "return_limited")
	public String return_limited;
	
	@JsonField(name = "images")
	public List<ImageInfoModel> images;
	
	@JsonField(name = "material_name")
	public String material_name;
	
	@JsonField(name = "returned")
	public String returned;
	
	@JsonField(name = "sku_list_price")
	public String sku_list_price;
	
	@JsonField(name = "sku_list_price_cny")
	public String sku_list_price_cny;
	
	@JsonField(name = "color_name")
	public String color_name;
	
	@JsonField(name = "size_name")
	public String size_name;
	
	@JsonField(name = "category_name")
	public String category_name;
	
	@JsonField(name = "sku_id")
	public String sku_id;
	
	@JsonField(name = "goods_id")
	public String goods_id;
	
	@JsonField(name = "brand_name")
	public String brand_name;
	
	@JsonField(name = "quality_unit")
	public String quality_unit;
	
	@JsonField(name = "return_str")
	public String return_str;
	
	/**
	 * order_type is a String here but an int in OrderDataNewModel.Sku, so code moving values
	 * between the two must convert.
	 */
	@JsonField(name = "order_type")
	public String order_type;
	
	@JsonField(name = "goods_desc")
	public String goods_desc;
}
