/*
 * Maps a list of Goods to BrandList tile models, one per entry and in order. A null list yields an
 * empty list, and a Goods without mainPic leaves imageUrl null and both sizes 0.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import com.valnorix.higirl.ui.my_goods.model.Goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsConverter {
	
	public static List<GoodsBase.BrandList> convert(List<Goods> goods){
		List<GoodsBase.BrandList> list = new ArrayList<>();
		if(goods == null) return list;
		for(Goods g : goods){
			GoodsBase.BrandList bl = new GoodsBase.BrandList();
			bl.goodsId = g.spuId;
			bl.goodsName = g.spuName;
			bl.price = g.spuPrice;
			if(g.mainPic != null){
				bl.imageUrl = g.mainPic.image_poster;
				bl.imageWidth = g.mainPic.image_width;
				bl.imageHeight = g.mainPic.image_height;
			}
			bl.isHot = g.recommend;
			list.add(bl);
		}
		return list;
	}

}
