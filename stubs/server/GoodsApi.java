// stubs/: the stand-in for the app's servers (see StandInServer) - the goods endpoints.
package server;

import static server.StandInServer.arr;
import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The seller's goods: the goods list tabs (goods/get_list by order_by, the
 * off-shelf tab goods/get_soldoutlist, goods/search), the item page (goods/detail), on/off shelf
 * and delete, the add/edit form (create_goods, update_goods, goods_service/goods/detail and the
 * form's pickers: platform categories, properties, SKU properties, brands, warehouses, store
 * types, notices, purchase options, express paths, hot words), the shop's own goods categories,
 * and the quick listing from platform SPUs (spu/*, hotword/*).
 * <p>
 * A goods item is the Store's record (name, brand, price, stock, main image, status "1" on sale /
 * "2" off the shelf, shop categories), so the start flow's counts and the other areas' goods
 * pickers follow; the rest of what the form sends (SKUs, pictures, properties, options) is kept
 * per item in {@link State}. Sales are counted from the Store's orders. The platform's catalogue
 * (category tree, property trees, brands, SPUs, hot words, option lists) is seeded here.
 */
final class GoodsApi {

	/** A refused goods call: a code the app does not kick out on; it toasts message. */
	static final int REFUSED = 20001;

	private GoodsApi() {
	}

	// ---- state --------------------------------------------------------------------------------

	static final class Sku {
		/** props "pid:vid;pid:vid", propsStr as sent ("name:base64(value);..."). */
		String id, props = "", propsStr = "", price = "0", salePrice = "0", quantity = "0", artNo = "", sort = "0";
	}

	/** What the form sends beyond the Store's goods record. */
	static final class Extra {
		String spuId = "", categoryId = "", categoryName = "", brandId = "", props = "", propsStr = "";
		String characteristic = "", merchantLightspot = "", shoppingNotice = "", instruction = "", artNo = "";
		String customsbondedId = "", storeType = "1", quality = "", qualityUnit = "件", useTransport = "1";
		String shippingFee = "0", sellStartDate = "", listPrice = "";
		String purchaseProve = "", packing = "", safetySign = "", goodsSource = "", sourceType = "";
		String purchaseDescription = "", aftersalesDescription = "", otherDescription = "", expressPath = "";
		final List<String> detailImageIds = new ArrayList<>(), slideImageIds = new ArrayList<>(),
				purchaseImageIds = new ArrayList<>(), hotwordIds = new ArrayList<>();
		final List<Sku> skus = new ArrayList<>();
		long mtime;
	}

	/** A platform category: level 1-3, parentId "0" at the top. */
	static final class Category {
		final String id, parentId, name;

		Category(String id, String parentId, String name) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
		}
	}

	/** A platform standard product (SPU) for quick listing. */
	static final class Spu {
		String id, name, brandId, categoryId, price, imageId, desc, serial, season;
		final List<String> hotwordIds = new ArrayList<>();
		long ctime;
		boolean recommend;
	}

	static final class Hotword {
		String id, name, categoryId;
		boolean recommend;
		long ctime;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** goods id -> the form's fields. */
		final Map<String, Extra> extras = new LinkedHashMap<>();
		/** Deleted goods, still named in their orders. */
		final Map<String, Store.Goods> deleted = new LinkedHashMap<>();
		final Map<String, Category> categories = new LinkedHashMap<>();
		/** brand id -> {name, english name}. */
		final Map<String, String[]> brands = new LinkedHashMap<>();
		final Map<String, Spu> spus = new LinkedHashMap<>();
		final Map<String, Hotword> hotwords = new LinkedHashMap<>();
		/** account id -> when it last opened the SPU / hot-word pages (seconds). */
		final Map<String, Long> spuSeen = new LinkedHashMap<>(), hotwordSeen = new LinkedHashMap<>();
		/** image id -> {width, height}. */
		final Map<String, int[]> imageSizes = new LinkedHashMap<>();

		State(Store store) {
			seedCatalogue(store, this);
			// The seeded goods get a category, a brand and one SKU each (a value of each property of
			// the category's SKU tree, 颜色 and 规格), and what the add form
			// asks of every item: slides and a detail picture besides the main one, a slogan, the
			// category's required property (产地) and the purchase notes.
			String[] cids = { "111", "112", "121", "122", "131" };
			int i = 0;
			for (Store.Goods g : store.goods.values()) {
				Extra e = new Extra();
				Category c = categories.get(cids[i++ % cids.length]);
				e.categoryId = c.id;
				e.categoryName = c.name;
				e.brandId = brandIdOf(g.brandName);
				e.storeType = "2";
				e.listPrice = money(Double.parseDouble(g.priceCny) * 1.2);
				e.slideImageIds.add(g.mainImageId);
				for (int k = 1; k <= 3; k++) {
					String id = store.addImage(Store.png(0x30 * k, 0x50 + 0x20 * i, 0xF0 - 0x30 * k), "image/png", "goods.png").id;
					(k < 3 ? e.slideImageIds : e.detailImageIds).add(id);
				}
				e.characteristic = "日本直邮，专柜正品";
				e.props = "20:2001";
				e.propsStr = "产地:" + b64("日本");
				e.purchaseProve = e.packing = e.safetySign = e.goodsSource = e.sourceType = "1";
				e.aftersalesDescription = "1";
				e.merchantLightspot = "1";
				e.shoppingNotice = "1";
				e.expressPath = "1";
				e.mtime = g.ctime;
				Sku sku = new Sku();
				sku.id = store.newId();
				sku.props = "1627:162704;1628:162803";
				sku.propsStr = "颜色:" + b64("自然色") + ";规格:" + b64("标准装");
				sku.price = e.listPrice;
				sku.salePrice = g.priceCny;
				sku.quantity = String.valueOf(g.stock);
				sku.sort = "1";
				e.skus.add(sku);
				extras.put(g.id, e);
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		Extra extra(Store.Goods g) {
			return extras.computeIfAbsent(g.id, k -> new Extra());
		}

		String brandIdOf(String name) {
			for (Map.Entry<String, String[]> b : brands.entrySet())
				if (b.getValue()[0].equals(name) || b.getValue()[1].equalsIgnoreCase(name))
					return b.getKey();
			return "";
		}
	}

	/** The platform catalogue: category tree, brands, hot words and SPUs. */
	private static void seedCatalogue(Store store, State st) {
		String[][] categories = { { "1", "0", "美妆个护" }, { "11", "1", "护肤" }, { "111", "11", "化妆水" },
				{ "112", "11", "精华" }, { "113", "11", "面霜" }, { "12", "1", "彩妆" }, { "121", "12", "遮瑕" },
				{ "122", "12", "眉笔眉粉" }, { "13", "1", "药妆" }, { "131", "13", "眼药水" }, { "132", "13", "维生素" },
				{ "2", "0", "服饰鞋包" }, { "21", "2", "女装" }, { "211", "21", "连衣裙" }, { "212", "21", "外套" },
				{ "22", "2", "箱包" }, { "221", "22", "双肩包" } };
		for (String[] c : categories)
			st.categories.put(c[0], new Category(c[0], c[1], c[2]));
		String[][] brands = { { "501", "资生堂", "SHISEIDO" }, { "502", "雪肌精", "SEKKISEI" }, { "503", "肌肤之钥", "CPB" },
				{ "504", "KATE", "KATE" }, { "505", "小林制药", "KOBAYASHI" }, { "506", "SK-II", "SK-II" },
				{ "507", "花王", "KAO" }, { "508", "无印良品", "MUJI" } };
		for (String[] b : brands)
			st.brands.put(b[0], new String[] { b[1], b[2] });
		// more brands than one page of the app's brand search (100): a search for 药妆店 has a second page
		for (int i = 1; i <= 120; i++)
			st.brands.put(String.valueOf(5100 + i), new String[] { "药妆店 " + i, "DRUGSTORE " + i });
		long now = Store.now(), day = 86400;
		Object[][] hotwords = { { "701", "美白化妆水", "111", true }, { "702", "修护精华", "112", true },
				{ "703", "遮瑕神器", "121", false }, { "704", "防花眉粉", "122", false }, { "705", "缓解眼疲劳", "131", true },
				{ "706", "早春外套", "212", false } };
		for (int i = 0; i < hotwords.length; i++) {
			Hotword h = new Hotword();
			h.id = (String) hotwords[i][0];
			h.name = (String) hotwords[i][1];
			h.categoryId = (String) hotwords[i][2];
			h.recommend = (Boolean) hotwords[i][3];
			h.ctime = now - (10 - i) * day;
			st.hotwords.put(h.id, h);
		}
		Object[][] spus = { // id, name, brand, category, price, hot word, colour, recommend, days ago
				{ "801", "SK-II 神仙水 230ml", "506", "111", "1290.00", "701", new int[] { 0xC0, 0x39, 0x2B }, true, 2 },
				{ "802", "资生堂 悦薇珀翡精华 50ml", "501", "112", "690.00", "702", new int[] { 0xE7, 0x4C, 0x3C }, true, 5 },
				{ "803", "花王 蒸汽眼罩 12片", "507", "131", "79.00", "705", new int[] { 0xF1, 0xC4, 0x0F }, false, 9 },
				{ "804", "KATE 三色眉粉 EX-4", "504", "122", "92.00", "704", new int[] { 0x7E, 0x57, 0x3E }, false, 20 },
				{ "805", "无印良品 羊毛混纺大衣", "508", "212", "899.00", "706", new int[] { 0x95, 0xA5, 0xA6 }, true, 1 } };
		for (Object[] row : spus) {
			Spu p = new Spu();
			p.id = (String) row[0];
			p.name = (String) row[1];
			p.brandId = (String) row[2];
			p.categoryId = (String) row[3];
			p.price = (String) row[4];
			p.hotwordIds.add((String) row[5]);
			int[] rgb = (int[]) row[6];
			p.imageId = store.addImage(Store.png(rgb[0], rgb[1], rgb[2]), "image/png", "spu.png").id;
			p.recommend = (Boolean) row[7];
			p.ctime = now - (Integer) row[8] * day;
			p.desc = "日本本土版，" + p.name + "，详情见 https://spu.example/" + p.id;
			p.serial = "SPU-" + p.id;
			p.season = "2024春季";
			st.spus.put(p.id, p);
		}
	}

	/** Property trees of the add form (goods_service/category/get_property_value_tree): pid, name, must, multi, values. */
	private static final Object[][] PROPERTIES = { { "20", "产地", "1", "0", new String[] { "日本", "韩国", "法国", "中国" } },
			{ "21", "适用肤质", "0", "1", new String[] { "干性", "油性", "混合性", "敏感性" } },
			{ "22", "保质期", "0", "0", new String[] { "1年", "2年", "3年" } } };
	private static final Object[][] CLOTHES_PROPERTIES = { { "20", "产地", "1", "0", new String[] { "日本", "韩国", "法国", "中国" } },
			{ "23", "材质", "1", "1", new String[] { "羊毛", "棉", "涤纶", "真丝" } },
			{ "24", "风格", "0", "0", new String[] { "通勤", "休闲", "甜美" } } };

	/** Purchase option lists (goods/getSelectInfo): key -> {value, name}. */
	private static final Map<String, String[][]> SELECT_INFO = new LinkedHashMap<>();
	static {
		SELECT_INFO.put("purchase_prove", new String[][] { { "1", "购物小票" }, { "2", "专柜发票" }, { "3", "品牌授权书" } });
		SELECT_INFO.put("packing", new String[][] { { "1", "原厂包装" }, { "2", "简易包装" } });
		SELECT_INFO.put("safety_sign", new String[][] { { "1", "有官方防伪标" }, { "2", "无防伪标" } });
		SELECT_INFO.put("goods_source", new String[][] { { "1", "专柜" }, { "2", "免税店" }, { "3", "品牌官网" }, { "4", "药妆店" } });
		SELECT_INFO.put("source_type", new String[][] { { "1", "现货" }, { "2", "代购" } });
		SELECT_INFO.put("purchase_description_list", new String[][] { { "1", "东京专柜采购，附小票" }, { "2", "免税店采购" } });
		SELECT_INFO.put("aftersales_description_list", new String[][] { { "1", "质量问题7天包退" }, { "2", "不支持无理由退货" } });
		SELECT_INFO.put("other_description_list", new String[][] { { "1", "下单后3天内发货" }, { "2", "节假日顺延发货" } });
	}
	private static final String[][] EXPRESS_PATHS = { { "1", "日本直邮（EMS）" }, { "2", "日本-上海 集货转运" },
			{ "3", "国内现货发货" } };
	/** goods_service/map/get_map_list: type 1 highlights, type 2 shopping notices. */
	private static final String[][] LIGHTSPOTS = { { "1", "日本本土版，专柜正品" }, { "2", "限量版，售完即止" },
			{ "3", "新品首发" } };
	private static final String[][] NOTICES = { { "1", "海外直邮约7-15天到货" }, { "2", "需提供收件人身份证用于清关" },
			{ "3", "非质量问题不退换" } };
	private static final String[][] STORE_TYPES = { { "1", "国内现货" }, { "2", "海外直邮" }, { "3", "保税区发货" } };
	private static final String[][] BONDED = { { "1", "4401", "广州海关", "广州", "南沙保税港区" },
			{ "2", "2244", "上海海关", "上海", "洋山保税港区" } };

	static void register(StandInServer s) {
		State.of(s.store());
		// list, item page, shelf, delete
		s.route("goods/get_list", GoodsApi::list);
		s.route("goods/get_soldoutlist", GoodsApi::offShelfList);
		s.route("goods/search", GoodsApi::search);
		s.route("goods/detail", GoodsApi::itemDetail);
		s.route("goods/get_detail", GoodsApi::itemDetail);
		s.route("goods_service/goods/onsale", r -> shelf(r, true));
		s.route("goods_service/goods/offsale", r -> shelf(r, false));
		s.route("goods/delete_goods", GoodsApi::delete);
		// add / edit form
		s.route("goods_service/goods/create_goods", r -> save(r, true));
		s.route("goods_service/goods/update_goods", r -> save(r, false));
		s.route("goods_service/goods/detail", GoodsApi::editDetail);
		s.route("goods_service/goods/CreateGoodsWithSpuId", GoodsApi::editDetailFromSpu);
		s.route("goods_service/category/get_category_list", GoodsApi::categoryList);
		s.route("goods_service/category/get_property_value_tree", GoodsApi::propertyTree);
		s.route("goods_service/category/get_sku_property_value_tree", GoodsApi::skuPropertyTree);
		s.route("goods_service/brand/getList", GoodsApi::brandSearch);
		s.route("goods_service/map/get_bondwarehouse_map_list", GoodsApi::bondedWarehouses);
		s.route("goods_service/map/get_map_list", GoodsApi::mapList);
		s.route("goods_service/map/get_storetype_map_list", r -> idNameList(STORE_TYPES));
		s.route("goods/getSelectInfo", GoodsApi::selectInfo);
		s.route("express/getExpressPathList", GoodsApi::expressPaths);
		s.route("hotword/HotwordListByCid", GoodsApi::hotwordsByCategory);
		// shop goods categories
		s.route("goods_category/get_list", GoodsApi::shopCategories);
		s.route("goods_category/create", GoodsApi::createShopCategory);
		s.route("goods/update_category", GoodsApi::updateGoodsCategory);
		// quick listing from SPUs and hot words
		s.route("spu/SpuAndHotwordNumbers", GoodsApi::newCounts);
		s.route("spu/SpuUpdateAccessTime", r -> seen(r, true));
		s.route("hotword/HotwordUpdateAccessTime", r -> seen(r, false));
		s.route("spu/SpuIndex", GoodsApi::spuIndex);
		s.route("spu/SpuGetValidBrandList", GoodsApi::spuBrands);
		s.route("spu/SpuGetGoodsListByConditions", GoodsApi::spuSearch);
		s.route("spu/SpuDetailBySpuId", GoodsApi::spuDetail);
		s.route("hotword/HotwordList", GoodsApi::hotwordList);
		s.route("hotword/HotwordDetailList", GoodsApi::hotwordDetails);
	}

	// ---- list tabs, item page, shelf, delete ---------------------------------------------------

	/**
	 * goods/get_list: the shop's goods on sale (shop_id, else the caller's shop), order_by 1 newest,
	 * 2 sales, 3 stock; sort 0 high to low, 1 low to high; paged by p/size.
	 */
	private static JsonElement list(Request r) {
		Store store = r.store();
		String shopId = r.param("shop_id", r.account.shopId);
		List<Store.Goods> goods = shopGoods(store, shopId, "1");
		sortGoods(store, goods, r.intParam("order_by", 1), r.intParam("sort", 0));
		return goodsPage(r, goods, r.intParam("p", 1), r.intParam("size", 20));
	}

	/** goods/get_soldoutlist: the goods taken off the shelf (status 2), newest first. */
	private static JsonElement offShelfList(Request r) {
		Store store = r.store();
		List<Store.Goods> goods = shopGoods(store, r.account.shopId, "2");
		sortGoods(store, goods, 1, r.intParam("sort", 0));
		return goodsPage(r, goods, r.intParam("p", 1), r.intParam("size", 20));
	}

	/** goods/search: keyword in the name, brand, description or goods id; count/page. */
	private static JsonElement search(Request r) {
		Store store = r.store();
		String keyword = r.param("keyword").trim().toLowerCase(Locale.ROOT);
		List<Store.Goods> found = new ArrayList<>();
		for (Store.Goods g : shopGoods(store, r.account.shopId, null))
			if (keyword.isEmpty() || g.id.equals(keyword) || g.name.toLowerCase(Locale.ROOT).contains(keyword)
					|| g.brandName.toLowerCase(Locale.ROOT).contains(keyword)
					|| (g.desc != null && g.desc.toLowerCase(Locale.ROOT).contains(keyword)))
				found.add(g);
		sortGoods(store, found, 1, 0);
		return goodsPage(r, found, r.intParam("page", 1), r.intParam("count", 20));
	}

	private static List<Store.Goods> shopGoods(Store store, String shopId, String status) {
		List<Store.Goods> list = new ArrayList<>();
		for (Store.Goods g : store.goods.values())
			if (g.shopId.equals(shopId) && (status == null || status.equals(g.status)))
				list.add(g);
		return list;
	}

	private static void sortGoods(Store store, List<Store.Goods> goods, int orderBy, int sort) {
		Comparator<Store.Goods> by;
		if (orderBy == 2) {
			Map<String, Integer> sales = new LinkedHashMap<>();
			for (Store.Goods g : goods)
				sales.put(g.id, sales(store, g.id));
			by = Comparator.comparingInt((Store.Goods g) -> sales.get(g.id));
		} else if (orderBy == 3) {
			by = Comparator.comparingInt((Store.Goods g) -> g.stock);
		} else {
			by = Comparator.comparingLong((Store.Goods g) -> g.ctime);
		}
		by = by.thenComparing((Store.Goods g) -> Long.parseLong(g.id));
		goods.sort(sort == 1 ? by : by.reversed());
	}

	private static JsonObject goodsPage(Request r, List<Store.Goods> goods, int p, int size) {
		p = Math.max(1, p);
		size = Math.max(1, size);
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * size; i < Math.min(goods.size(), p * size); i++)
			list.add(goodsInfo(r.server(), goods.get(i)));
		return ok(obj("size", size, "total", goods.size(), "p", p, "list", list));
	}

	/** Pieces sold: the quantities of the item's paid, shipped and received orders. */
	static int sales(Store store, String goodsId) {
		int n = 0;
		for (Store.Order o : store.orders.values())
			if (goodsId.equals(o.goodsId) && ("2".equals(o.status) || "5".equals(o.status) || "6".equals(o.status)))
				n += o.quantity;
		return n;
	}

	/** A goods item as GoodsInfoModel (the list rows) reads it. */
	static JsonObject goodsInfo(StandInServer s, Store.Goods g) {
		Store store = s.store();
		State st = State.of(store);
		Extra e = st.extra(g);
		Store.Shop shop = store.shops.get(g.shopId);
		String list = listPrice(e, g);
		JsonArray skus = new JsonArray();
		for (Sku sku : e.skus)
			skus.add(obj("sku_id", sku.id, "goods_id", g.id, "art_no", sku.artNo, "sku_list_price", sku.price,
					"sku_final_price", sku.salePrice, "sku_list_price_cny", sku.price, "sku_final_price_cny", sku.salePrice,
					"sku_repertory", sku.quantity, "sku_sales", skuSales(store, g, sku), "color_name", skuText(sku.propsStr), "size_name", "",
					"currency_unit", "CNY", "currency_unit_symbol", "¥", "currency_unit_cny", "CNY",
					"currency_unit_cny_symbol", "¥", "discount", discount(sku.salePrice, sku.price)));
		JsonArray images = new JsonArray();
		for (String id : allImages(g, e))
			images.add(image(s, id));
		String sold = String.valueOf(sales(store, g.id));
		String presale = e.sellStartDate.isEmpty() ? "" : e.sellStartDate + " 上新";
		String tips = "2".equals(g.status) ? "已下架" : presale;
		return obj("goods_id", g.id, "shop_id", g.shopId, "goods_name", g.name, "goods_desc", g.desc, "brand_id",
				e.brandId, "brand_name", g.brandName, "category_id", e.categoryId, "category_name", e.categoryName,
				"quality", e.quality, "quality_unit", e.qualityUnit, "shipping_fee", e.shippingFee, "producing_area", "",
				"goods_ctime", String.valueOf(g.ctime), "goods_mtime", String.valueOf(Math.max(g.ctime, e.mtime)),
				"goods_status", g.status, "goods_type", 0, "goods_sales", sold, "goods_display_sales", sold,
				"goods_repertory", String.valueOf(g.stock), "goods_display_repertory", String.valueOf(g.stock),
				"goods_price", g.priceCny, "goods_display_final_price", g.priceCny, "goods_display_list_price", list,
				"goods_display_final_price_cny", g.priceCny, "goods_display_list_price_cny", list,
				"goods_display_discount", discount(g.priceCny, list), "goods_display_currency_unit", "CNY",
				"goods_display_currency_unit_symbol", "¥", "goods_display_currency_unit_cny", "CNY",
				"goods_display_currency_unit_cny_symbol", "¥", "use_transport", e.useTransport, "store_type", e.storeType,
				"tips_text", tips, "sell_start_tag", presale, "shareTitle", g.name,
				"shareUrl", s.webUrl("goods/" + g.id), "main_image", goodImage(s, g.mainImageId), "goods_shop",
				shop == null ? null
						: obj("shop_id", shop.id, "shop_name", shop.name, "shop_desc", shop.desc, "shop_weixin", shop.weixin,
								"shop_logo", goodImage(s, shop.logoImageId), "shop_status", shop.status, "account_id",
								shop.accountId, "country_name", shop.countryName, "city_name", shop.cityName),
				"goods_sku", skus, "goods_image", images);
	}

	/** goods/detail (and goods/get_detail): the item page's GoodDetailModel. */
	private static JsonElement itemDetail(Request r) {
		StandInServer s = r.server();
		Store.Goods g = r.store().goods.get(r.param("goods_id"));
		if (g == null)
			return fail(REFUSED, "商品不存在或已删除");
		Extra e = State.of(r.store()).extra(g);
		JsonArray skus = new JsonArray();
		for (Sku sku : e.skus)
			skus.add(obj("sku_id", sku.id, "goods_id", g.id, "sku_props", sku.props, "sku_props_str", skuText(sku.propsStr),
					"art_no", sku.artNo, "sku_list_price", sku.price, "sku_final_price", sku.salePrice, "sku_repertory",
					sku.quantity, "color_name", skuText(sku.propsStr), "size_name", "", "currency_unit", "CNY",
					"sku_status", "1", "sku_ctime", String.valueOf(g.ctime), "sku_mtime", String.valueOf(e.mtime)));
		JsonArray attrs = new JsonArray();
		attrs.add(attr("类目", e.categoryName));
		attrs.add(attr("品牌", g.brandName));
		attrs.add(attr("发货方式", nameOf(STORE_TYPES, e.storeType)));
		attrs.add(attr("库存", String.valueOf(g.stock)));
		attrs.add(attr("销量", String.valueOf(sales(r.store(), g.id))));
		attrs.add(attr("状态", "1".equals(g.status) ? "在售" : "已下架"));
		if (!e.quality.isEmpty())
			attrs.add(attr("重量", e.quality + e.qualityUnit));
		JsonArray skuAttrs = new JsonArray();
		for (Sku sku : e.skus)
			skuAttrs.add(attr(skuText(sku.propsStr).isEmpty() ? "规格" : skuText(sku.propsStr),
					"¥" + sku.salePrice + "  库存 " + sku.quantity));
		String main = s.imageUrl(g.mainImageId);
		return ok(obj("goods_id", g.id, "shop_id", g.shopId, "brand_id", e.brandId, "brand_name", g.brandName,
				"goods_name", g.name, "goods_desc", g.desc, "goods_status", g.status, "goods_ctime", String.valueOf(g.ctime),
				"goods_mtime", String.valueOf(e.mtime), "goods_list_price", listPrice(e, g), "goods_final_price",
				g.priceCny, "current_price", g.priceCny, "goods_repertory", String.valueOf(g.stock), "main_image", main,
				"main_img_id", g.mainImageId, "goods_image", imageItems(s, allImages(g, e)), "goods_image_new",
				imageItems(s, e.detailImageIds), "slide_image_list", imageItems(s, e.slideImageIds), "sku_info", skus,
				"sku_attr_field_list", skuAttrs, "attr_field_list", attrs, "shopping_notice",
				nameOf(NOTICES, e.shoppingNotice), "merchant_lightspot", nameOf(LIGHTSPOTS, e.merchantLightspot),
				"goods_instruction", e.instruction, "goods_art_no", e.artNo, "shipping_fee", e.shippingFee, "quality",
				e.quality, "quality_unit", e.qualityUnit, "n_category_id", e.categoryId, "n_category_name", e.categoryName,
				"store_type", e.storeType, "store_type_text", nameOf(STORE_TYPES, e.storeType), "share_url",
				s.webUrl("goods/" + g.id), "share_title", g.name, "is_top", "0", "maidian", e.characteristic));
	}

	private static JsonObject attr(String text, String value) {
		return obj("text", text, "code", "", "value", value, "value_list", new JsonArray());
	}

	/** onsale / offsale (goods_id): moves the item between the on-sale tabs and the off-shelf tab. */
	private static JsonElement shelf(Request r, boolean onSale) {
		Store.Goods g = ownGoods(r);
		if (g == null)
			return fail(REFUSED, "商品不存在或已删除");
		if (onSale && g.stock <= 0)
			return fail(REFUSED, "库存为0，不能上架");
		if (onSale == "1".equals(g.status))
			return fail(REFUSED, onSale ? "商品已在售" : "商品已下架");
		g.status = onSale ? "1" : "2";
		State.of(r.store()).extra(g).mtime = Store.now();
		return onSale ? ok() : ShopApi.commonOk("下架成功"); // on sale: the app's own words
	}

	/** goods/delete_goods (goods_id): the item leaves every list; its orders still name it. */
	private static JsonElement delete(Request r) {
		Store.Goods g = ownGoods(r);
		if (g == null)
			return fail(REFUSED, "商品不存在或已删除");
		r.store().goods.remove(g.id);
		State.of(r.store()).deleted.put(g.id, g);
		return ok();
	}

	private static Store.Goods ownGoods(Request r) {
		Store.Goods g = r.store().goods.get(r.param("goods_id"));
		return g != null && g.shopId.equals(r.account.shopId) ? g : null;
	}

	/** The item of an order, also after it was deleted. */
	static Store.Goods goodsOf(Store store, String goodsId) {
		Store.Goods g = store.goods.get(goodsId);
		return g != null ? g : State.of(store).deleted.get(goodsId);
	}

	/** The first SKU of an item (orders name it), or null. */
	/** Pieces sold of one SKU: an order is of its goods' first SKU (as OrdersApi's order line names it). */
	static String skuSales(Store store, Store.Goods g, Sku sku) {
		return String.valueOf(sku == firstSku(store, g) ? sales(store, g.id) : 0);
	}

	static Sku firstSku(Store store, Store.Goods g) {
		Extra e = State.of(store).extras.get(g.id);
		return e == null || e.skus.isEmpty() ? null : e.skus.get(0);
	}

	// ---- add / edit form -----------------------------------------------------------------------

	/**
	 * create_goods / update_goods: the form's fields (ActivityGoodsAddNew.updateData). goods_status 1
	 * puts the item on sale, -3 keeps it off the shelf. Replies GoodsDetailModel (OrderData.GoodsInfo).
	 */
	private static JsonElement save(Request r, boolean create) {
		Store store = r.store();
		State st = State.of(store);
		Store.Goods g;
		if (create) {
			if (store.disableCreateGoods)
				return fail(REFUSED, store.disableCreateGoodsMessage.isEmpty() ? "暂不能发布商品" : store.disableCreateGoodsMessage);
			g = new Store.Goods();
			g.id = store.newId();
			g.shopId = r.account.shopId;
			g.ctime = Store.now();
		} else {
			g = ownGoods(r);
			if (g == null)
				return fail(REFUSED, "商品不存在或已删除");
		}
		String name = r.param("name").trim();
		String mainImage = r.param("main_image_id");
		if (name.isEmpty())
			return fail(REFUSED, "请填写商品名称");
		if (mainImage.isEmpty() || !store.images.containsKey(mainImage))
			return fail(REFUSED, "请上传商品主图");
		Extra e = create ? new Extra() : st.extra(g);
		List<Sku> skus = readSkus(r, store, e.skus);
		// The edit form sends SKUs only when the seller opened the SKU editor: the item keeps its own.
		if (skus.isEmpty() && !create && r.param("sku_sale_prices").isEmpty())
			skus = new ArrayList<>(e.skus);
		if (skus.isEmpty() && r.param("sku_sale_prices").isEmpty() && r.param("repertory").isEmpty())
			return fail(REFUSED, "请设置商品规格和价格");

		e.skus.clear();
		e.skus.addAll(skus);
		e.spuId = r.param("spu_id", e.spuId);
		e.categoryId = r.param("category_id", e.categoryId);
		Category c = st.categories.get(e.categoryId);
		e.categoryName = r.param("category_name", c != null ? c.name : e.categoryName);
		e.brandId = r.param("brand_id");
		e.props = r.param("props");
		e.propsStr = r.param("props_str");
		e.characteristic = r.param("characteristic");
		e.merchantLightspot = r.param("merchant_lightspot");
		e.shoppingNotice = r.param("shopping_notice");
		e.instruction = r.param("instruction");
		e.artNo = r.param("art_no");
		e.customsbondedId = r.param("customsbonded_id");
		e.storeType = r.param("store_type", "1");
		e.quality = r.param("quality");
		e.qualityUnit = r.param("quality_unit", "件");
		e.useTransport = r.param("use_transport", "1");
		e.shippingFee = r.param("shipping_fee", "0");
		e.sellStartDate = r.param("sell_start_date");
		e.purchaseProve = r.param("purchase_prove");
		e.packing = r.param("packing");
		e.safetySign = r.param("safety_sign");
		e.goodsSource = r.param("goods_source");
		e.sourceType = r.param("source_type");
		e.purchaseDescription = r.param("purchase_description");
		e.aftersalesDescription = r.param("aftersales_description");
		e.otherDescription = r.param("other_description");
		e.expressPath = r.param("express_path");
		setIds(e.detailImageIds, r.param("detail_image_ids"));
		setIds(e.slideImageIds, r.param("slide_image_ids"));
		setIds(e.purchaseImageIds, r.param("purchase_image"));
		e.hotwordIds.clear();
		for (int i = 0; !r.param("hotwords[" + i + "]").isEmpty(); i++)
			e.hotwordIds.add(r.param("hotwords[" + i + "]"));
		e.mtime = Store.now();

		g.name = name;
		g.desc = r.param("desc");
		g.mainImageId = mainImage;
		String brandName = r.param("brand_name");
		if (brandName.isEmpty() && st.brands.containsKey(e.brandId))
			brandName = st.brands.get(e.brandId)[0];
		g.brandName = brandName;
		if (skus.isEmpty()) {
			g.priceCny = money(parse(r.param("sku_sale_prices", r.param("sku_prices", "0"))));
			g.stock = (int) parse(r.param("repertory", "0"));
			e.listPrice = g.priceCny;
		} else {
			Sku cheapest = skus.get(0);
			int stock = 0;
			for (Sku sku : skus) {
				stock += (int) parse(sku.quantity);
				if (parse(sku.salePrice) < parse(cheapest.salePrice))
					cheapest = sku;
			}
			g.priceCny = money(parse(cheapest.salePrice));
			e.listPrice = money(parse(cheapest.price));
			g.stock = r.param("repertory").isEmpty() ? stock : (int) parse(r.param("repertory"));
		}
		String status = r.param("goods_status", "1");
		g.status = "1".equals(status) && g.stock > 0 ? "1" : "2";
		if (create) {
			store.goods.put(g.id, g);
			st.extras.put(g.id, e);
		}
		return ok(goodsDetailModel(r.server(), g, e));
	}

	/** The SKUs of the form: sku / sku_str / sku_prices / sku_sale_prices / sku_quantities / sku_artnos / sku_sort, comma lists. */
	private static List<Sku> readSkus(Request r, Store store, List<Sku> old) {
		List<Sku> skus = new ArrayList<>();
		String all = r.param("sku");
		if (all.isEmpty())
			return skus;
		String[] props = all.split(",", -1), strs = r.param("sku_str").split(",", -1),
				prices = r.param("sku_prices").split(",", -1), sales = r.param("sku_sale_prices").split(",", -1),
				quantities = r.param("sku_quantities").split(",", -1), artNos = r.param("sku_artnos").split(",", -1),
				sorts = r.param("sku_sort").split(",", -1);
		for (int i = 0; i < props.length; i++) {
			if (props[i].isEmpty())
				continue;
			Sku sku = new Sku();
			for (Sku o : old)
				if (o.props.equals(props[i]))
					sku.id = o.id;
			if (sku.id == null)
				sku.id = store.newId();
			sku.props = props[i];
			sku.propsStr = at(strs, i);
			sku.price = number(at(prices, i));
			sku.salePrice = number(at(sales, i));
			if (parse(sku.salePrice) == 0)
				sku.salePrice = sku.price;
			sku.quantity = String.valueOf((int) parse(at(quantities, i)));
			sku.artNo = at(artNos, i);
			sku.sort = String.valueOf((int) parse(at(sorts, i)));
			skus.add(sku);
		}
		return skus;
	}

	/** The reply of create/update: GoodsDetailModel.data (OrderData.GoodsInfo). */
	private static JsonObject goodsDetailModel(StandInServer s, Store.Goods g, Extra e) {
		Store.Shop shop = s.store().shops.get(g.shopId);
		JsonArray images = new JsonArray();
		for (String id : allImages(g, e)) {
			String url = s.imageUrl(id);
			images.add(obj("image_id", id, "image_original", url, "image_middle", url, "image_thumbnail", url,
					"image_status", "1", "image_ctime", String.valueOf(g.ctime), "image_mtime", String.valueOf(e.mtime)));
		}
		JsonArray skus = new JsonArray();
		for (Sku sku : e.skus)
			skus.add(obj("sku_id", sku.id, "goods_id", g.id, "art_no", sku.artNo, "color_name", skuText(sku.propsStr),
					"size_name", "", "currency_unit", "CNY", "sku_status", "1", "sku_final_price", sku.salePrice,
					"sku_price", sku.salePrice, "sku_list_price", sku.price, "sku_repertory", sku.quantity, "sku_name",
					skuText(sku.propsStr), "sku_ctime", String.valueOf(g.ctime), "sku_mtime", String.valueOf(e.mtime)));
		return obj("goods_id", g.id, "goods_name", g.name, "goods_desc", g.desc, "goods_repertory",
				String.valueOf(g.stock), "goods_total_repertory", String.valueOf(g.stock), "goods_sales",
				String.valueOf(sales(s.store(), g.id)), "goods_display_final_price", g.priceCny, "goods_display_price",
				g.priceCny, "goods_price", g.priceCny, "goods_display_list_price", listPrice(e, g), "shop_id", g.shopId,
				"goods_type", 0, "goods_ctime", String.valueOf(g.ctime), "goods_mtime", String.valueOf(e.mtime),
				"category_id", e.categoryId, "goods_status", g.status, "shareUrl", s.webUrl("goods/" + g.id),
				"shareTitle", g.name, "goods_image", images, "goods_sku", skus, "goods_shop",
				shop == null ? null
						: obj("shop_id", shop.id, "shop_name", shop.name, "shop_desc", shop.desc, "account_id",
								shop.accountId, "shop_status", shop.status, "shop_logo", s.imageUrl(shop.logoImageId),
								"shop_ctime", String.valueOf(shop.ctime)));
	}

	/** goods_service/goods/detail (goods_id): the edit form's GoodsDetailEditModel. */
	private static JsonElement editDetail(Request r) {
		Store.Goods g = ownGoods(r);
		if (g == null)
			return fail(REFUSED, "商品不存在或已删除");
		return ok(editModel(r.server(), g, State.of(r.store()).extra(g)));
	}

	/** goods_service/goods/CreateGoodsWithSpuId (spu_id): a new item's form filled from the SPU. */
	private static JsonElement editDetailFromSpu(Request r) {
		Store store = r.store();
		State st = State.of(store);
		Spu p = st.spus.get(r.param("spu_id", r.param("goods_id")));
		if (p == null)
			return fail(REFUSED, "标准商品不存在");
		Store.Goods g = new Store.Goods();
		g.id = "";
		g.shopId = r.account.shopId;
		g.name = p.name;
		g.brandName = st.brands.containsKey(p.brandId) ? st.brands.get(p.brandId)[0] : "";
		g.desc = p.desc;
		g.priceCny = p.price;
		g.mainImageId = p.imageId;
		Extra e = new Extra();
		e.spuId = p.id;
		e.brandId = p.brandId;
		e.categoryId = p.categoryId;
		e.categoryName = st.categories.containsKey(p.categoryId) ? st.categories.get(p.categoryId).name : "";
		e.listPrice = p.price;
		e.slideImageIds.add(p.imageId);
		e.hotwordIds.addAll(p.hotwordIds);
		JsonObject data = editModel(r.server(), g, e);
		data.addProperty("spu_id", p.id);
		return ok(data);
	}

	private static JsonObject editModel(StandInServer s, Store.Goods g, Extra e) {
		State st = State.of(s.store());
		JsonArray skus = new JsonArray();
		for (Sku sku : e.skus)
			skus.add(obj("sku_id", sku.id, "goods_id", g.id, "props", sku.props, "props_name",
					joinSku(sku.props, sku.propsStr), "sku_sort", sku.sort, "quantity", sku.quantity, "price", sku.price,
					"sale_price", sku.salePrice, "art_no", sku.artNo));
		JsonArray goodsSkus = new JsonArray();
		for (Sku sku : e.skus)
			goodsSkus.add(obj("goods_id", g.id, "sku_id", sku.id, "art_no", sku.artNo, "color_name", skuText(sku.propsStr),
					"size_name", "", "sku_sales", skuSales(s.store(), g, sku), "sku_list_price", sku.price, "sku_final_price", sku.salePrice,
					"sku_repertory", sku.quantity, "currency_unit", "CNY", "currency_unit_symbol", "¥", "sku_status", "1"));
		JsonArray hotwords = new JsonArray();
		for (String id : e.hotwordIds) {
			Hotword h = st.hotwords.get(id);
			if (h != null)
				hotwords.add(obj("tag_id", h.id, "tag_name", h.name, "is_recommend", h.recommend));
		}
		JsonArray sources = new JsonArray();
		for (String v : e.goodsSource.split(","))
			if (!v.isEmpty())
				sources.add(purchaseItem("goods_source", v));
		JsonArray paths = new JsonArray();
		for (String v : e.expressPath.split(","))
			if (!v.isEmpty() && nameOf(EXPRESS_PATHS, v) != null)
				paths.add(obj("name", nameOf(EXPRESS_PATHS, v), "value", v, "selected", 1));
		// goods_image is the main picture, then the detail pictures: the form puts all but the main
		// one into its detail grid.
		JsonArray goodsImages = new JsonArray(), purchaseImages = new JsonArray(), slideImages = new JsonArray();
		if (g.mainImageId != null && !g.mainImageId.isEmpty())
			goodsImages.add(image(s, g.mainImageId));
		for (String id : e.detailImageIds)
			goodsImages.add(image(s, id));
		for (String id : e.purchaseImageIds)
			purchaseImages.add(image(s, id));
		for (String id : e.slideImageIds)
			slideImages.add(image(s, id));
		String bondedName = "";
		for (String[] b : BONDED)
			if (b[0].equals(e.customsbondedId))
				bondedName = b[2] + " " + b[4];
		String list = listPrice(e, g);
		return obj("goods_id", g.id, "spu_id", e.spuId, "category_id", e.categoryId, "category_name", e.categoryName,
				"brand_id", e.brandId, "brand_name", g.brandName, "name", g.name, "desc", g.desc, "art_no", e.artNo,
				"area", "", "quality", e.quality, "quality_unit", e.qualityUnit, "use_transport", e.useTransport,
				"characteristic", e.characteristic, "maidian", e.characteristic, "customsbonded_id", e.customsbondedId,
				"customsbonded_name", bondedName, "customer_props", "", "props", e.props, "props_str", e.propsStr,
				"ps", new JsonArray(), "shopping_notice", e.shoppingNotice, "shopping_notice_name",
				nameOf(NOTICES, e.shoppingNotice), "merchant_lightspot", e.merchantLightspot, "merchant_lightspot_name",
				nameOf(LIGHTSPOTS, e.merchantLightspot), "store_type", e.storeType, "store_type_name",
				nameOf(STORE_TYPES, e.storeType), "shipping_fee", e.shippingFee, "repertory", String.valueOf(g.stock),
				"sell_start_date", e.sellStartDate, "goods_status", g.status == null ? "1" : g.status, "instruction",
				e.instruction, "goods_display_list_price", list, "goods_display_final_price", g.priceCny,
				"goods_display_list_price_cny", list, "goods_display_final_price_cny", g.priceCny,
				"goods_display_discount", discount(g.priceCny, list), "goods_display_currency_unit", "CNY",
				"goods_display_currency_unit_symbol", "¥", "goods_display_currency_unit_cny", "CNY",
				"goods_display_currency_unit_cny_symbol", "¥", "main_image_id", g.mainImageId, "main_image",
				image(s, g.mainImageId), "detail_image_ids", String.join(",", e.detailImageIds), "goods_image", goodsImages,
				"slide_image_list", slideImages, "purchase_image_list", purchaseImages, "goods_sku", goodsSkus, "skus",
				skus, "hotwords", hotwords, "edit_hotword", 1, "source_type_map", purchaseItem("source_type", e.sourceType),
				"purchase_prove_map", purchaseItem("purchase_prove", e.purchaseProve), "goods_source_map", sources,
				"safety_sign_map", purchaseItem("safety_sign", e.safetySign), "packing_map",
				purchaseItem("packing", e.packing), "detail_purchase_info",
				template("purchase_description_list", e.purchaseDescription), "detail_aftersales_info",
				template("aftersales_description_list", e.aftersalesDescription), "detail_other_info",
				template("other_description_list", e.otherDescription), "express_path", paths, "goods_transport",
				new JsonArray());
	}

	private static JsonObject purchaseItem(String list, String value) {
		String name = nameOf(SELECT_INFO.get(list), value);
		return name == null ? null : obj("name", name, "value", value, "selected", 1);
	}

	private static JsonObject template(String list, String value) {
		String name = nameOf(SELECT_INFO.get(list), value);
		return name == null ? null : obj("template_id", value, "template_name", name, "purchase_description", name);
	}

	/** goods_service/category/get_category_list (cid): the children of a platform category ("0" = top). */
	private static JsonElement categoryList(Request r) {
		State st = State.of(r.store());
		String cid = r.param("cid", "0");
		JsonArray data = new JsonArray();
		int order = 0;
		for (Category c : st.categories.values()) {
			if (!c.parentId.equals(cid))
				continue;
			List<Category> path = new ArrayList<>();
			for (Category at = c; at != null; at = st.categories.get(at.parentId))
				path.add(0, at);
			boolean parent = false;
			for (Category child : st.categories.values())
				parent |= child.parentId.equals(c.id);
			JsonObject o = obj("cid", c.id, "parent_cid", c.parentId, "name", c.name, "level", String.valueOf(path.size()),
					"is_parent", parent ? "1" : "0", "status", "1", "sort_order", String.valueOf(++order), "aptitude", "0");
			String[] levels = { "first", "second", "third", "fourth" };
			for (int i = 0; i < path.size() && i < levels.length; i++) {
				o.addProperty(levels[i] + "_id", path.get(i).id);
				o.addProperty(levels[i] + "_name", path.get(i).name);
			}
			data.add(o);
		}
		return ok(data);
	}

	/** goods_service/category/get_property_value_tree (cid): the form's property pickers. */
	private static JsonElement propertyTree(Request r) {
		Object[][] props = r.param("cid").startsWith("2") ? CLOTHES_PROPERTIES : PROPERTIES;
		JsonArray data = new JsonArray();
		for (Object[] p : props) {
			String pid = (String) p[0];
			String[] values = (String[]) p[4];
			JsonArray list = new JsonArray();
			for (int i = 0; i < values.length; i++)
				list.add(obj("name", values[i], "name_alias", values[i], "vid", pid + "0" + (i + 1), "parent_vid", "0",
						"is_parent", "0", "status", "1", "extend", "", "sub", new JsonArray()));
			data.add(obj("name", p[1], "pid", pid, "is_key_prop", "0", "is_multi_prop", p[3], "is_must_prop", p[2],
					"is_sale_prop", "0", "is_input_prop", "0", "is_bg_prop", "0", "is_has_extend", "0", "is_group_reject",
					"0", "multi_max_num", "3", "property_value", list));
		}
		return ok(data);
	}

	/** goods_service/category/get_sku_property_value_tree (cid): colour (flat) and size (grouped). */
	private static JsonElement skuPropertyTree(Request r) {
		boolean clothes = r.param("cid").startsWith("2");
		JsonArray colours = new JsonArray();
		String[][] colourValues = { { "162701", "红色", "#E94F6B" }, { "162702", "白色", "#FFFFFF" },
				{ "162703", "黑色", "#000000" }, { "162704", "自然色", "#D9B38C" } };
		for (String[] c : colourValues)
			colours.add(obj("name", c[1], "vid", c[0], "extend", obj("color", c[2]), "sub", new JsonArray()));
		JsonArray groups = new JsonArray();
		String[][][] sizes = clothes
				? new String[][][] { { { "尺码" }, { "162811", "S" }, { "162812", "M" }, { "162813", "L" } },
						{ { "均码" }, { "162819", "均码" } } }
				: new String[][][] { { { "容量" }, { "162801", "30ml" }, { "162802", "50ml" }, { "162803", "标准装" },
						{ "162804", "200ml" } }, { { "件数" }, { "162805", "1件" }, { "162806", "2件装" } } };
		for (String[][] group : sizes) {
			JsonArray sub = new JsonArray();
			for (int i = 1; i < group.length; i++)
				sub.add(obj("name", group[i][1], "vid", group[i][0], "sub", new JsonArray()));
			groups.add(obj("name", group[0][0], "vid", "", "sub", sub));
		}
		JsonArray data = new JsonArray();
		data.add(obj("pid", "1627", "name", "颜色", "is_group_reject", 0, "property_value", colours));
		data.add(obj("pid", "1628", "name", "规格", "is_group_reject", 1, "property_value", groups));
		return ok(data);
	}

	/** goods_service/brand/getList (name, page, page_size): brands whose name contains it. */
	private static JsonElement brandSearch(Request r) {
		String name = r.param("name").trim().toLowerCase(Locale.ROOT);
		int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("page_size", 100));
		List<JsonObject> found = new ArrayList<>();
		boolean exact = false;
		for (Map.Entry<String, String[]> b : State.of(r.store()).brands.entrySet()) {
			String cn = b.getValue()[0], en = b.getValue()[1];
			if (name.isEmpty() || cn.toLowerCase(Locale.ROOT).contains(name) || en.toLowerCase(Locale.ROOT).contains(name)) {
				found.add(obj("id", b.getKey(), "name", en, "name_cn", cn, "show_name", cn + " " + en));
				exact |= cn.equalsIgnoreCase(name) || en.equalsIgnoreCase(name);
			}
		}
		return ok(obj("items", arr(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))),
				"total_number", found.size(), "need_new_brand", !exact && !name.isEmpty()));
	}

	private static JsonElement bondedWarehouses(Request r) {
		JsonArray data = new JsonArray();
		for (String[] b : BONDED)
			data.add(obj("id", b[0], "customs_id", b[1], "customs_name", b[2], "customs_city", b[3], "bonded_area", b[4],
					"seq_no", b[0], "enable_status", "1", "ctime", "", "mtime", ""));
		return ok(data);
	}

	/** goods_service/map/get_map_list (type 1 highlights, 2 shopping notices). */
	private static JsonElement mapList(Request r) {
		return idNameList("1".equals(r.param("type")) ? LIGHTSPOTS : NOTICES);
	}

	private static JsonElement idNameList(String[][] rows) {
		JsonArray data = new JsonArray();
		for (String[] row : rows)
			data.add(obj("id", row[0], "name", row[1]));
		return ok(data);
	}

	private static JsonElement selectInfo(Request r) {
		JsonObject data = new JsonObject();
		for (Map.Entry<String, String[][]> e : SELECT_INFO.entrySet()) {
			JsonArray items = new JsonArray();
			for (String[] item : e.getValue())
				items.add(obj("value", item[0], "name", item[1], "selected", 0));
			data.add(e.getKey(), items);
		}
		return ok(data);
	}

	private static JsonElement expressPaths(Request r) {
		JsonArray list = new JsonArray();
		for (String[] p : EXPRESS_PATHS)
			list.add(obj("value", p[0], "name", p[1], "selected", 0));
		return ok(obj("list", list));
	}

	/** hotword/HotwordListByCid (cid): the hot words of the category and its parents, at most 3 picked. */
	private static JsonElement hotwordsByCategory(Request r) {
		State st = State.of(r.store());
		String cid = r.param("cid");
		JsonArray list = new JsonArray();
		for (Hotword h : st.hotwords.values()) {
			boolean match = cid.isEmpty();
			for (Category c = st.categories.get(h.categoryId); c != null && !match; c = st.categories.get(c.parentId))
				match = c.id.equals(cid);
			match |= h.categoryId.startsWith(cid) && !cid.isEmpty();
			if (match)
				list.add(obj("tag_id", h.id, "tag_name", h.name, "selected", false));
		}
		return ok(obj("hotwords", list, "maxSelection", 3));
	}

	// ---- shop goods categories ---------------------------------------------------------------

	/** goods_category/get_list (page, count): the shop's own categories with their goods counts. */
	private static JsonElement shopCategories(Request r) {
		Store store = r.store();
		List<Store.Category> cats = new ArrayList<>();
		for (Store.Category c : store.categories.values())
			if (c.shopId.equals(r.account.shopId))
				cats.add(c);
		cats.sort(Comparator.comparingInt(c -> c.sortOrder));
		int page = Math.max(1, r.intParam("page", 1)), count = Math.max(1, r.intParam("count", 100));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(cats.size(), page * count); i++)
			data.add(categoryJson(store, cats.get(i)));
		return ok(data);
	}

	private static JsonObject categoryJson(Store store, Store.Category c) {
		int n = 0;
		for (Store.Goods g : store.goods.values())
			if (g.categoryIds.contains(c.id))
				n++;
		return obj("category_id", c.id, "category_name", c.name, "count", n, "status", 1, "sortOrder", c.sortOrder,
				"description", "", "checked", false);
	}

	/** goods_category/create (category_name). */
	private static JsonElement createShopCategory(Request r) {
		Store store = r.store();
		String name = r.param("category_name").trim();
		if (name.isEmpty())
			return fail(REFUSED, "请输入分类名称");
		int last = 0;
		for (Store.Category c : store.categories.values())
			if (c.shopId.equals(r.account.shopId)) {
				if (c.name.equals(name))
					return fail(REFUSED, "分类已存在");
				last = Math.max(last, c.sortOrder);
			}
		Store.Category c = new Store.Category();
		c.id = store.newId();
		c.shopId = r.account.shopId;
		c.name = name;
		c.sortOrder = last + 1;
		store.categories.put(c.id, c);
		return ok(categoryJson(store, c));
	}

	/** goods/update_category (category_goods: [{goods_id, category_id, operation}], 1 adds, else removes). */
	private static JsonElement updateGoodsCategory(Request r) {
		Store store = r.store();
		JsonArray changes;
		try {
			changes = JsonParser.parseString(r.param("category_goods")).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail(REFUSED, "参数错误");
		}
		for (JsonElement el : changes) {
			JsonObject change = el.getAsJsonObject();
			Store.Goods g = store.goods.get(text(change, "goods_id"));
			Store.Category c = store.categories.get(text(change, "category_id"));
			if (g == null || c == null || !g.shopId.equals(r.account.shopId) || !c.shopId.equals(r.account.shopId))
				return fail(REFUSED, "商品或分类不存在");
			if ("1".equals(text(change, "operation"))) {
				if (!g.categoryIds.contains(c.id))
					g.categoryIds.add(c.id);
			} else {
				g.categoryIds.remove(c.id);
			}
		}
		return ok();
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	// ---- quick listing: SPUs and hot words ---------------------------------------------------

	/** spu/SpuAndHotwordNumbers: SPUs and hot words added since the account last opened their pages. */
	private static JsonElement newCounts(Request r) {
		State st = State.of(r.store());
		long spuSeen = st.spuSeen.getOrDefault(r.account.id, 0L), hotSeen = st.hotwordSeen.getOrDefault(r.account.id, 0L);
		int spus = 0, hotwords = 0;
		for (Spu p : st.spus.values())
			if (p.ctime > spuSeen)
				spus++;
		for (Hotword h : st.hotwords.values())
			if (h.ctime > hotSeen)
				hotwords++;
		return ok(obj("spuCount", spus, "hotwordCount", hotwords));
	}

	private static JsonElement seen(Request r, boolean spu) {
		State st = State.of(r.store());
		(spu ? st.spuSeen : st.hotwordSeen).put(r.account.id, Store.now());
		return ok();
	}

	private static JsonObject spuJson(StandInServer s, Spu p) {
		return obj("spu_id", p.id, "spu_name", p.name, "spu_price", p.price, "recommend", p.recommend ? 1 : 0, "main_pic",
				image(s, p.imageId));
	}

	/** spu/SpuIndex: newest SPUs, recommended SPUs and the brands they come from. */
	private static JsonElement spuIndex(Request r) {
		StandInServer s = r.server();
		State st = State.of(r.store());
		List<Spu> spus = new ArrayList<>(st.spus.values());
		spus.sort(Comparator.comparingLong((Spu p) -> p.ctime).reversed());
		JsonArray newest = new JsonArray(), recommended = new JsonArray(), brands = new JsonArray();
		List<String> brandIds = new ArrayList<>();
		for (Spu p : spus) {
			if (newest.size() < 4)
				newest.add(spuJson(s, p));
			if (p.recommend)
				recommended.add(spuJson(s, p));
			if (!brandIds.contains(p.brandId)) {
				brandIds.add(p.brandId);
				brands.add(obj("brand_id", p.brandId, "brand_name", st.brands.get(p.brandId)[0], "brand_logo_path",
						arr(List.of(s.imageUrl(p.imageId)))));
			}
		}
		return ok(obj("newestGoods", newest, "recommendGoods", recommended, "recommendBrand", brands));
	}

	/** spu/SpuGetValidBrandList: the brands that have SPUs, grouped by initial. */
	private static JsonElement spuBrands(Request r) {
		State st = State.of(r.store());
		Map<String, JsonArray> groups = new java.util.TreeMap<>();
		List<String> seen = new ArrayList<>();
		for (Spu p : st.spus.values()) {
			if (seen.contains(p.brandId))
				continue;
			seen.add(p.brandId);
			String[] b = st.brands.get(p.brandId);
			groups.computeIfAbsent(b[1].substring(0, 1).toUpperCase(Locale.ROOT), k -> new JsonArray())
					.add(obj("brand_id", p.brandId, "name", b[1], "name_cn", b[0]));
		}
		JsonArray brands = new JsonArray();
		for (Map.Entry<String, JsonArray> g : groups.entrySet())
			brands.add(obj("group_name", g.getKey(), "list", g.getValue()));
		return ok(obj("brands", brands));
	}

	/**
	 * spu/SpuGetGoodsListByConditions: page/size, spu_name, spu_price_range_start/end, recommend,
	 * tag_id, brand_id, category_id, order_by (1 newest, 2 price low to high, 3 price high to low).
	 */
	private static JsonElement spuSearch(Request r) {
		StandInServer s = r.server();
		State st = State.of(r.store());
		String name = r.param("spu_name").toLowerCase(Locale.ROOT);
		double from = parse(r.param("spu_price_range_start", "0")), to = parse(r.param("spu_price_range_end", "0"));
		List<Spu> found = new ArrayList<>();
		for (Spu p : st.spus.values()) {
			if (!name.isEmpty() && !p.name.toLowerCase(Locale.ROOT).contains(name))
				continue;
			if (parse(p.price) < from || (to > 0 && parse(p.price) > to))
				continue;
			if ("1".equals(r.param("recommend")) && !p.recommend)
				continue;
			if (!r.param("tag_id").isEmpty() && !p.hotwordIds.contains(r.param("tag_id")))
				continue;
			if (!r.param("brand_id").isEmpty() && !p.brandId.equals(r.param("brand_id")))
				continue;
			if (!r.param("category_id").isEmpty() && !p.categoryId.startsWith(r.param("category_id")))
				continue;
			found.add(p);
		}
		String orderBy = r.param("order_by", "1");
		if ("2".equals(orderBy))
			found.sort(Comparator.comparingDouble((Spu p) -> parse(p.price)));
		else if ("3".equals(orderBy))
			found.sort(Comparator.comparingDouble((Spu p) -> parse(p.price)).reversed());
		else
			found.sort(Comparator.comparingLong((Spu p) -> p.ctime).reversed());
		int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("size", 20));
		JsonArray goods = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
			goods.add(spuJson(s, found.get(i)));
		return ok(obj("goods", goods, "total", found.size()));
	}

	/** spu/SpuDetailBySpuId (spu_id): has_spu_relation 1 once the shop has listed it. */
	private static JsonElement spuDetail(Request r) {
		StandInServer s = r.server();
		Store store = r.store();
		State st = State.of(store);
		Spu p = st.spus.get(r.param("spu_id"));
		if (p == null)
			return fail(REFUSED, "标准商品不存在");
		boolean listed = false;
		int shops = 0;
		List<String> counted = new ArrayList<>();
		for (Map.Entry<String, Extra> e : st.extras.entrySet()) {
			Store.Goods g = store.goods.get(e.getKey());
			if (g == null || !p.id.equals(e.getValue().spuId))
				continue;
			listed |= g.shopId.equals(r.account.shopId);
			if (!counted.contains(g.shopId)) {
				counted.add(g.shopId);
				shops++;
			}
		}
		JsonArray tags = new JsonArray();
		for (String id : p.hotwordIds)
			if (st.hotwords.containsKey(id))
				tags.add(obj("tag_name", st.hotwords.get(id).name));
		JsonObject pic = obj("higo_path", s.imageUrl(p.imageId));
		Category c = st.categories.get(p.categoryId);
		return ok(obj("brand_name", st.brands.get(p.brandId)[0], "spu_name", p.name, "spu_price", p.price,
				"spu_category_desc", (c == null ? "" : c.name + "。") + p.desc, "shop_num", shops, "release_time_object",
				obj("text", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(p.ctime * 1000))),
				"release_season_object", obj("text", p.season), "serial_number", p.serial, "has_spu_relation",
				listed ? 1 : 0, "main_pic", pic, "thumbnail", arr(List.of(pic)), "tags", tags));
	}

	/** hotword/HotwordList: every hot word (the SPU filter panel). */
	private static JsonElement hotwordList(Request r) {
		JsonArray list = new JsonArray();
		for (Hotword h : State.of(r.store()).hotwords.values())
			list.add(obj("tag_id", h.id, "tag_name", h.name, "selected", false));
		return ok(obj("hotwords", list, "maxSelection", 1));
	}

	/** hotword/HotwordDetailList (cid): hot words with their SPU pictures and counts. */
	private static JsonElement hotwordDetails(Request r) {
		StandInServer s = r.server();
		Store store = r.store();
		State st = State.of(store);
		String cid = r.param("cid");
		long seen = st.hotwordSeen.getOrDefault(r.account.id, 0L);
		JsonArray list = new JsonArray();
		for (Hotword h : st.hotwords.values()) {
			if (!cid.isEmpty() && !"0".equals(cid) && !h.categoryId.startsWith(cid))
				continue;
			JsonArray images = new JsonArray();
			int newSpus = 0;
			for (Spu p : st.spus.values())
				if (p.hotwordIds.contains(h.id)) {
					images.add(obj("imageUrl", s.imageUrl(p.imageId), "remarks", p.name));
					if (p.ctime > seen)
						newSpus++;
				}
			int goods = 0;
			List<String> shops = new ArrayList<>();
			for (Map.Entry<String, Extra> e : st.extras.entrySet()) {
				Store.Goods g = store.goods.get(e.getKey());
				if (g != null && e.getValue().hotwordIds.contains(h.id)) {
					goods++;
					if (!shops.contains(g.shopId))
						shops.add(g.shopId);
				}
			}
			Category c = st.categories.get(h.categoryId);
			list.add(obj("tag_id", h.id, "tag_name", h.name, "shopNumber", String.valueOf(shops.size()), "goodsNumber",
					String.valueOf(goods), "isRecommend", h.recommend, "images", images, "categorys",
					arr(List.of(obj("cname", c == null ? "" : c.name))), "articles", arr(List.of(obj("article_title", h.name + "选购指南",
							"article_url", s.baseUrl() + "web/hotword/" + h.id))), "stdInfo",
					obj("newStdNum", newSpus)));
		}
		return ok(obj("hotwords", list));
	}

	// ---- JSON pieces and helpers shared with OrdersApi / IncomeApi ---------------------------

	/** A picture as ImageInfoModel (and the form's GoodsImage) reads it; sizes are ints. */
	static JsonObject image(StandInServer s, String imageId) {
		String id = imageId == null ? "" : imageId;
		Store.Image img = s.store().images.get(id);
		String url = s.imageUrl(id);
		int[] size = imageSize(s.store(), img);
		String time = img == null ? "" : String.valueOf(img.ctime);
		return obj("image_id", id, "image_original", url, "image_middle", url, "image_thumbnail", url, "image_poster", url,
				"image_path", id.isEmpty() ? "" : "img/" + id, "image_size", img == null ? "0" : String.valueOf(img.bytes.length),
				"image_status", "1", "image_ctime", time, "image_mtime", time, "image_width", size[0], "image_height", size[1]);
	}

	/**
	 * A picture as GoodsInfoModel.GoodImage reads it. No tags: GoodImage reads them as text, the
	 * shop pages' ImageInfoModel (same goods/get_list reply) as a list, and nothing shows them.
	 */
	private static JsonObject goodImage(StandInServer s, String imageId) {
		return image(s, imageId);
	}

	private static JsonArray imageItems(StandInServer s, List<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids)
			a.add(obj("image_id", id, "image_original", s.imageUrl(id)));
		return a;
	}

	private static int[] imageSize(Store store, Store.Image img) {
		if (img == null)
			return new int[] { 0, 0 };
		return State.of(store).imageSizes.computeIfAbsent(img.id, k -> {
			try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(img.bytes))) {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext()) {
					ImageReader reader = readers.next();
					try {
						reader.setInput(in);
						return new int[] { reader.getWidth(0), reader.getHeight(0) };
					} finally {
						reader.dispose();
					}
				}
			} catch (Exception e) {
				// not a picture ImageIO knows: no size
			}
			return new int[] { 0, 0 };
		});
	}

	/** The main picture, then the slides and detail pictures, each once. */
	private static List<String> allImages(Store.Goods g, Extra e) {
		List<String> ids = new ArrayList<>();
		if (g.mainImageId != null && !g.mainImageId.isEmpty())
			ids.add(g.mainImageId);
		for (List<String> more : List.of(e.slideImageIds, e.detailImageIds))
			for (String id : more)
				if (!ids.contains(id))
					ids.add(id);
		return ids;
	}

	private static void setIds(List<String> ids, String joined) {
		ids.clear();
		for (String id : joined.split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
	}

	private static String listPrice(Extra e, Store.Goods g) {
		return e.listPrice == null || e.listPrice.isEmpty() || parse(e.listPrice) < parse(g.priceCny) ? g.priceCny : e.listPrice;
	}

	/** The discount in tenths ("8.5"), "10" for none. */
	private static String discount(String finalPrice, String listPrice) {
		double list = parse(listPrice), fin = parse(finalPrice);
		return list <= 0 || fin >= list ? "10" : String.format(Locale.ROOT, "%.1f", fin * 10 / list);
	}

	/** "pid:vid;pid:vid" and "name:b64(value);..." -> "pid:vid:name:b64(value);..." (the form's props_name). */
	private static String joinSku(String props, String propsStr) {
		String[] p = props.split(";"), str = propsStr.split(";");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < p.length; i++) {
			if (i > 0)
				b.append(';');
			b.append(p[i]).append(':').append(at(str, i));
		}
		return b.toString();
	}

	/** The readable text of an encoded sku_str entry: "颜色:b64(红色);规格:b64(50ml)" -> "红色 50ml". */
	static String skuText(String propsStr) {
		StringBuilder b = new StringBuilder();
		for (String[] pair : skuPairs(propsStr)) {
			if (b.length() > 0)
				b.append(' ');
			b.append(pair[1]);
		}
		return b.toString();
	}

	/** The {name, value} pairs of an encoded sku_str entry. */
	static List<String[]> skuPairs(String propsStr) {
		List<String[]> pairs = new ArrayList<>();
		if (propsStr == null || propsStr.isEmpty())
			return pairs;
		for (String part : propsStr.split(";")) {
			int colon = part.lastIndexOf(':');
			String name = colon < 0 ? "" : part.substring(0, colon);
			pairs.add(new String[] { name, unb64(colon < 0 ? part : part.substring(colon + 1)) });
		}
		return pairs;
	}

	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String unb64(String text) {
		try {
			return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static String nameOf(String[][] rows, String id) {
		if (rows != null)
			for (String[] row : rows)
				if (row[0].equals(id))
					return row[1];
		return null;
	}

	private static String at(String[] values, int i) {
		return i < values.length ? values[i].trim() : "";
	}

	static double parse(String number) {
		try {
			return Double.parseDouble(number.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String number(String text) {
		return money(parse(text));
	}

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}
}
