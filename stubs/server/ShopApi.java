// stubs/: the stand-in for the app's servers (see StandInServer) - shop settings and shop pages.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;
import static server.StandInServer.withMessage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop's settings and pages: create and edit the shop group
 * (group_chat/creategroupNew, set_GroupInfoNew, set_Group*, shop/update), its certification,
 * closing and reopening, the buyer-circle page with its boards and goods favourites, the return
 * addresses, the shop data charts and the server host list. Shop and group records are the
 * Store's; name, logo and description are one thing shown in two places (shop_name on the
 * settings screens, group_name/group_header on the main screen), so an edit changes both. What
 * the Store has no place for (group backgrounds, certification, addresses, favourites) is kept in
 * {@link State}. Also holds the JSON pieces the other area files share (images, goods, groups).
 */
final class ShopApi {

	/** Certification states as ActivityBuyerIdentify reads certification_flag. */
	static final int CERT_NONE = 0, CERT_REVIEW = 1, CERT_REJECTED = 2, CERT_APPROVED = 3;
	/** shop_status of a shop its owner has paused (ActivityOperatingStatus); "1" is open. */
	static final String SHOP_PAUSED = "-6";

	private ShopApi() {
	}

	static final class Certification {
		int flag = CERT_NONE;
		String type = "", rejectReason = "";
		final List<String> imageIds = new ArrayList<>();
	}

	static final class Address {
		String id, name, mobile, country, province, city, district, zipcode, street, description;
		long ctime, mtime;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** IM group id -> background image id (group_bg). */
		final Map<String, String> groupBackgrounds = new LinkedHashMap<>();
		/** IM group id -> certification. */
		final Map<String, Certification> certifications = new LinkedHashMap<>();
		/** shop id -> return addresses, and the default one's id. */
		final Map<String, List<Address>> addresses = new LinkedHashMap<>();
		final Map<String, String> defaultAddress = new LinkedHashMap<>();
		/** shop id -> when its owner paused it (seconds). */
		final Map<String, Long> pausedSince = new LinkedHashMap<>();
		/** account id -> favourite goods ids (favorite/create, ttype 1). */
		final Map<String, Set<String>> favorites = new LinkedHashMap<>();

		private final Store store;

		State(Store store) {
			this.store = store;
			for (Store.Shop shop : store.shops.values()) {
				Store.Group g = store.groupOfShop(shop.id);
				if (g == null)
					continue;
				groupBackgrounds.put(g.imId, store.addImage(Store.png(0xFA, 0xD7, 0xE0), "image/png", "bg.png").id);
				Address a = new Address();
				a.id = store.newId();
				a.name = shop.contactName;
				a.mobile = shop.contactPhone;
				// in China, where buyers send returns (the address form knows China's regions)
				a.country = "中国";
				a.province = "上海市";
				a.city = "上海市";
				a.district = "静安区";
				a.zipcode = "200040";
				a.street = "南京西路 1266 号 退货收件处";
				a.description = "工作日 10:00-18:00 收件";
				a.ctime = a.mtime = shop.ctime;
				addressesOf(shop.id).add(a);
				defaultAddress.put(shop.id, a.id);
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		/**
		 * A group's certification; made on first use, approved when its shop is (Store.Shop.certified)
		 * then, or rejected when the shop has a reject reason.
		 */
		Certification certification(Store.Group g) {
			return certifications.computeIfAbsent(g.imId, k -> {
				Certification c = new Certification();
				Store.Shop shop = store.shops.get(g.shopId);
				if (shop != null && (shop.certified || !shop.certificationRejectReason.isEmpty())) {
					c.flag = shop.certified ? CERT_APPROVED : CERT_REJECTED;
					c.rejectReason = shop.certified ? "" : shop.certificationRejectReason;
					c.type = "1";
					c.imageIds.add(store.addImage(Store.png(0xDD, 0xDD, 0xDD), "image/png", "passport.png").id);
					c.imageIds.add(store.addImage(Store.png(0xCC, 0xCC, 0xCC), "image/png", "visa.png").id);
					c.imageIds.add(store.addImage(Store.png(0xBB, 0xBB, 0xBB), "image/png", "shop.png").id);
				}
				return c;
			});
		}

		List<Address> addressesOf(String shopId) {
			return addresses.computeIfAbsent(shopId, k -> new ArrayList<>());
		}

		Set<String> favoritesOf(String accountId) {
			return favorites.computeIfAbsent(accountId, k -> new LinkedHashSet<>());
		}
	}

	static void register(StandInServer s) {
		State.of(s.store());
		// shop profile
		s.route("shop/update", ShopApi::updateShop);
		s.route("group_chat/creategroupNew", ShopApi::createGroup);
		s.route("group_chat/set_GroupInfoNew", ShopApi::setGroupInfo);
		s.route("group_chat/get_Detail", ShopApi::groupDetail);
		s.route("group_chat/set_GroupName", ShopApi::setGroupName);
		s.route("group_chat/set_GroupArea", ShopApi::setGroupArea);
		s.route("group_chat/set_GroupDesc", ShopApi::setGroupDesc);
		// certification
		s.route("group_chat/check_Certification", ShopApi::checkCertification);
		s.route("group_chat/group_Certification", ShopApi::submitCertification);
		// close / reopen
		s.route("shop/getOutBusinessInfo", ShopApi::outBusinessInfo);
		s.route("Account/closeShop", ShopApi::closeShop);
		s.route("Account/RestartShop", ShopApi::restartShop);
		// buyer circle, boards, favourites
		s.route("shop/bullsCircleDetailNew", ShopApi::circleDetailNew);
		s.route("shop/bullsCircleDetail", ShopApi::circleDetail);
		s.route("board/get_board_list", ShopApi::boardGoods);
		s.route("favorite/create", ShopApi::addFavorite);
		s.route("favorite/delete", ShopApi::removeFavorite);
		// return addresses
		s.route("refund_biz/addressList", ShopApi::addressList);
		s.route("refund_biz/addressCreate", ShopApi::addressCreate);
		s.route("refund_biz/addressEdit", ShopApi::addressEdit);
		s.route("refund_biz/addressDel", ShopApi::addressDelete);
		s.route("refund_biz/addressSetDefault", ShopApi::addressSetDefault);
		// shop data
		s.route("bi_shop/get_config", ShopApi::dataConfig);
		s.route("bi_shop/get_list", ShopApi::dataList);
		s.route("express/ShopExpressRank", ShopApi::expressRank);
		// server host list
		s.route("server_config/NetworkHost", ShopApi::networkHosts);
	}

	// ---- shop profile --------------------------------------------------------------------------

	/** shop_name, shop_desc, shop_logo (an image id), shop_weixin: the non-empty ones change the shop and its group. */
	private static JsonElement updateShop(Request r) {
		Store store = r.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		Store.Group g = store.groupOfShop(shop.id);
		String name = r.param("shop_name").trim();
		if (!name.isEmpty()) {
			shop.name = name;
			if (g != null)
				g.name = name;
		}
		if (!r.param("shop_desc").isEmpty()) {
			shop.desc = r.param("shop_desc");
			if (g != null)
				g.desc = shop.desc;
		}
		String logo = imageIdOf(store, r.param("shop_logo"));
		if (logo != null) {
			shop.logoImageId = logo;
			if (g != null)
				g.headerImageId = logo;
		}
		if (!r.param("shop_weixin").isEmpty())
			shop.weixin = r.param("shop_weixin");
		return ok();
	}

	/**
	 * Creates the account's shop and its group from the form of ShopInfoActivityNew /
	 * ActivityBuyerGroupSetting (group_header and group_bg are Base64 of uploaded image URLs). An
	 * account that has one already gets it updated instead.
	 */
	private static JsonElement createGroup(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Account a = r.account;
		Store.Shop shop = store.shopOf(a);
		Store.Group g = shop == null ? null : store.groupOfShop(shop.id);
		if (g != null)
			return applyGroupForm(r, g, "店铺信息已更新");
		String name = r.param("group_name").trim();
		String header = imageIdOf(store, r.param("group_header"));
		if (name.isEmpty())
			return fail(1, "请填写店铺名称");
		if (header == null)
			return fail(1, "请上传店铺头像");
		if (shop == null) {
			shop = new Store.Shop();
			shop.id = store.newId();
			shop.accountId = a.id;
			shop.countryName = a.countryName;
			shop.cityName = a.cityName;
			shop.contactName = a.nickName;
			shop.contactPhone = a.mobile;
			shop.ctime = Store.now();
			shop.desc = "";
			shop.weixin = "";
			shop.mainCategoryName = "";
			store.shops.put(shop.id, shop);
			a.shopId = shop.id;
		}
		g = new Store.Group();
		g.imId = store.newId();
		g.higoId = store.newId();
		g.shopId = shop.id;
		g.adminAccountId = a.id;
		g.country = shop.countryName;
		g.city = shop.cityName;
		g.storeName = "";
		g.tags = "";
		g.advantages = "";
		g.desc = "";
		g.ctime = Store.now();
		g.memberAccountIds.add(a.id);
		store.groups.put(g.imId, g);
		return applyGroupForm(r, g, "创建成功");
	}

	private static JsonElement setGroupInfo(Request r) {
		Store.Group g = ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		return applyGroupForm(r, g, "保存成功");
	}

	/** The shop form's fields into the group and its shop; answers BuyerGroupInfoModel {groupList: [group]}. */
	private static JsonElement applyGroupForm(Request r, Store.Group g, String message) {
		Store store = r.store();
		Store.Shop shop = store.shops.get(g.shopId);
		String name = r.param("group_name").trim();
		if (!name.isEmpty())
			g.name = shop.name = name;
		String header = imageIdOf(store, r.param("group_header"));
		if (header != null)
			g.headerImageId = shop.logoImageId = header;
		String bg = imageIdOf(store, r.param("group_bg"));
		if (bg != null)
			State.of(store).groupBackgrounds.put(g.imId, bg);
		if (r.params.containsKey("group_desc"))
			g.desc = shop.desc = r.param("group_desc");
		if (!r.param("weixin_uid").isEmpty())
			shop.weixin = r.param("weixin_uid");
		if (!r.param("main_category_name").isEmpty())
			shop.mainCategoryName = r.param("main_category_name");
		if (r.params.containsKey("group_tags"))
			g.tags = r.param("group_tags");
		if (r.params.containsKey("purchasing_advantages"))
			g.advantages = r.param("purchasing_advantages");
		return withMessage(ok(obj("groupList", List.of(StartFlowApi.groupJson(r.server(), g)))), message);
	}

	/** shop_id (else the account's shop) -> GroupChatResponse: the group with its shop's status. */
	private static JsonElement groupDetail(Request r) {
		Store store = r.store();
		String shopId = r.param("shop_id", r.account.shopId);
		Store.Group g = store.groupOfShop(shopId);
		if (g == null)
			g = findGroup(store, r.param("group_id"));
		if (g == null)
			return ok(obj("shop_status", ""));
		return ok(groupChatJson(r.server(), g));
	}

	/** A group as GroupChatResponse reads it (id = the IM group id, group_id = the shop group id). */
	static JsonObject groupChatJson(StandInServer s, Store.Group g) {
		Store.Shop shop = s.store().shops.get(g.shopId);
		JsonObject o = StartFlowApi.groupJson(s, g);
		o.addProperty("reject_reason", "");
		o.addProperty("local_time", new SimpleDateFormat("HH:mm").format(new Date()));
		o.addProperty("shop_status", shop == null ? "" : shop.status);
		o.addProperty("admin_account_id", g.adminAccountId);
		o.addProperty("group_bg", s.imageUrl(State.of(s.store()).groupBackgrounds.get(g.imId)));
		return o;
	}

	private static JsonElement setGroupName(Request r) {
		Store.Group g = ownGroup(r, r.param("group_id"));
		String name = r.param("group_name").trim();
		if (g == null)
			return fail(1, "群圈不存在");
		if (name.isEmpty())
			return fail(1, "名称不能为空");
		g.name = name;
		r.store().shops.get(g.shopId).name = name;
		return ok();
	}

	private static JsonElement setGroupArea(Request r) {
		Store.Group g = ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		Store.Shop shop = r.store().shops.get(g.shopId);
		if (!r.param("country").isEmpty())
			g.country = shop.countryName = r.param("country");
		if (!r.param("city").isEmpty())
			g.city = shop.cityName = r.param("city");
		if (r.params.containsKey("store_name"))
			g.storeName = r.param("store_name");
		return ok();
	}

	private static JsonElement setGroupDesc(Request r) {
		Store store = r.store();
		Store.Group g = ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		Store.Shop shop = store.shops.get(g.shopId);
		String header = imageIdOf(store, r.param("group_header"));
		if (header != null)
			g.headerImageId = shop.logoImageId = header;
		if (r.params.containsKey("group_desc"))
			g.desc = shop.desc = r.param("group_desc");
		if (r.params.containsKey("group_tags"))
			g.tags = r.param("group_tags");
		return ok();
	}

	// ---- certification -------------------------------------------------------------------------

	private static JsonElement checkCertification(Request r) {
		StandInServer s = r.server();
		Store.Group g = ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		Certification c = State.of(s.store()).certification(g);
		JsonArray images = new JsonArray();
		for (String id : c.imageIds)
			images.add(imageJson(s, id));
		return ok(obj("certification_flag", c.flag, "certification_type", c.type, "certification_reject_reason",
				c.rejectReason, "certificationList", images));
	}

	/**
	 * group_id, certification_type (1-4), exp1..exp6 (uploaded image ids; a form sends as many as
	 * it has slots). Goes to review (flag 1); nobody reviews here, so it stays there.
	 */
	private static JsonElement submitCertification(Request r) {
		Store store = r.store();
		Store.Group g = ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		String type = r.param("certification_type");
		if (!type.matches("[1-4]"))
			return fail(1, "请选择认证类型");
		Certification c = State.of(store).certification(g);
		if (c.flag == CERT_REVIEW || c.flag == CERT_APPROVED)
			return fail(1, "商家认证已提交，不能修改");
		List<String> ids = new ArrayList<>();
		for (int i = 1; i <= 6; i++) {
			if (!r.params.containsKey("exp" + i))
				continue;
			String id = imageIdOf(store, r.param("exp" + i));
			if (id == null)
				return fail(1, "请上传完整的认证照片");
			ids.add(id);
		}
		if (ids.isEmpty())
			return fail(1, "请上传认证照片");
		c.type = type;
		c.flag = CERT_REVIEW;
		c.rejectReason = "";
		c.imageIds.clear();
		c.imageIds.addAll(ids);
		return ok();
	}

	// ---- close / reopen ------------------------------------------------------------------------

	private static JsonElement outBusinessInfo(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		boolean open = "1".equals(shop.status);
		Long since = State.of(r.store()).pausedSince.get(shop.id);
		String time = since == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(since * 1000));
		String message = open ? "店铺正常营业中，暂停营业后买家将无法下单。"
				: SHOP_PAUSED.equals(shop.status) ? "店铺已于 " + time + " 暂停营业，可随时恢复营业。" : "店铺已被平台暂停营业，请联系客服。";
		return ok(obj("out_business_status", open ? "1" : "0", "out_business_message", message, "out_business_time",
				since == null ? "" : String.valueOf(since), "out_business_status_text", open ? "营业中" : "暂停营业",
				"can_resume_business", SHOP_PAUSED.equals(shop.status) ? "1" : "0"));
	}

	private static JsonElement closeShop(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		if (!"1".equals(shop.status))
			return fail(1, "店铺当前不在营业中");
		shop.status = SHOP_PAUSED;
		State.of(r.store()).pausedSince.put(shop.id, Store.now());
		return commonOk("店铺已暂停营业");
	}

	private static JsonElement restartShop(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		if (!SHOP_PAUSED.equals(shop.status))
			return fail(1, "1".equals(shop.status) ? "店铺已在营业中" : "店铺暂不能恢复营业，请联系客服");
		shop.status = "1";
		State.of(r.store()).pausedSince.remove(shop.id);
		return commonOk("店铺已恢复营业");
	}

	// ---- buyer circle, boards, favourites ------------------------------------------------------

	/** ui.group_detail.detailnew.GroupDetailResponse for group_id (a shop group, IM group or shop id). */
	private static JsonElement circleDetailNew(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Group g = findGroup(store, r.param("group_id", r.param("shop_id", r.account.shopId)));
		if (g == null)
			return fail(1, "找不到该买手圈");
		Store.Shop shop = store.shops.get(g.shopId);
		JsonObject o = circleBase(s, g, shop);
		State state = State.of(store);
		Certification c = state.certification(g);
		List<Store.Goods> goods = shopGoods(store, shop.id, true);
		JsonArray boards = new JsonArray();
		for (Store.Category cat : store.categories.values()) {
			if (!cat.shopId.equals(shop.id))
				continue;
			List<Store.Goods> in = inCategory(goods, cat.id);
			JsonArray images = new JsonArray();
			for (int i = 0; i < Math.min(3, in.size()); i++)
				images.add(imageJson(s, in.get(i).mainImageId));
			boards.add(obj("board_id", cat.id, "name", cat.name, "num", String.valueOf(in.size()), "img", images));
		}
		o.addProperty("members_count", g.memberAccountIds.size());
		o.addProperty("dealnums", String.valueOf(dealCount(store, shop.id)));
		o.addProperty("showNums", ImApi.showCount(store, shop.id));
		o.addProperty("lifeNums", LifeApi.postCount(store, shop.id));
		o.addProperty("is_super_great", shop.superGreat ? 1 : 0);
		o.addProperty("super_great_dec", shop.superGreat ? "超赞买手" : "");
		o.addProperty("certification_flag", c.flag == CERT_APPROVED ? "1" : "0");
		o.addProperty("certification_flag_dec", c.flag == CERT_APPROVED ? "已认证" : "未认证");
		o.add("board_list", boards);
		o.addProperty("group_bg", s.imageUrl(state.groupBackgrounds.getOrDefault(g.imId, g.headerImageId)));
		o.addProperty("approve_num", shop.approved ? 1 : 0);
		o.addProperty("approve_num_dec", shop.approved ? "已通过平台审核" : "");
		o.addProperty("cash_fund", shop.cashFund ? "1" : "0");
		o.addProperty("cash_fund_desc", shop.cashFund ? "已缴纳保证金" : "未缴纳保证金");
		o.addProperty("shareContent", g.desc);
		o.addProperty("shareImageUrl", s.imageUrl(g.headerImageId));
		o.addProperty("badge_count", 0);
		o.addProperty("update_time", g.ctime);
		o.addProperty("create_time", g.ctime);
		o.addProperty("good_at", shop.mainCategoryName);
		o.addProperty("good_at_extra", g.advantages);
		o.add("shop", obj("shop_name", shop.name, "city_name", shop.cityName));
		o.addProperty("genuine_level", shop.certified ? 1 : 0);
		o.addProperty("shop_type", "1");
		o.addProperty("guarantee", shop.cashFund ? "正品保障" : "");
		return ok(o);
	}

	/** ui.group_detail.GroupDetailResponse (the older page): the group and its first goods page. */
	private static JsonElement circleDetail(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Group g = findGroup(store, r.param("group_id", r.param("shop_id", r.account.shopId)));
		if (g == null)
			return fail(1, "找不到该买手圈");
		Store.Shop shop = store.shops.get(g.shopId);
		JsonObject o = circleBase(s, g, shop);
		List<Store.Goods> goods = shopGoods(store, shop.id, true);
		JsonArray list = new JsonArray();
		for (Store.Goods item : page(goods, 1, 10))
			list.add(goodsJson(s, item, r.account));
		o.addProperty("province", "");
		o.addProperty("store_name", g.storeName);
		o.addProperty("group_type", g.type);
		o.addProperty("group_tags", g.tags);
		o.addProperty("members_count", String.valueOf(g.memberAccountIds.size()));
		o.add("goods_list", obj("total", goods.size(), "list", list));
		return ok(o);
	}

	private static JsonObject circleBase(StandInServer s, Store.Group g, Store.Shop shop) {
		Store store = s.store();
		int praise = 0;
		List<Store.Goods> goods = shopGoods(store, shop.id, true);
		for (Set<String> favs : State.of(store).favorites.values())
			for (Store.Goods item : goods)
				if (favs.contains(item.id))
					praise++;
		return obj("group_id", g.higoId, "shop_id", shop.id, "group_name", g.name, "group_header",
				s.imageUrl(g.headerImageId), "group_desc", g.desc, "country", g.country, "city", g.city, "goods_nums",
				String.valueOf(goods.size()), "praise_nums", String.valueOf(praise), "shareTitle", g.name, "shareUrl",
				s.webUrl("shop/" + shop.id));
	}

	/** shop_id, board_id (a category), p, size -> detailnew.GoodsListResponse {total, goods_list, share}. */
	private static JsonElement boardGoods(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Category cat = store.categories.get(r.param("board_id"));
		if (cat == null)
			return fail(1, "找不到该板块");
		Store.Shop shop = store.shops.get(cat.shopId);
		List<Store.Goods> in = inCategory(shopGoods(store, cat.shopId, true), cat.id);
		JsonArray list = new JsonArray();
		for (Store.Goods g : page(in, r.intParam("p", 1), r.intParam("size", 10)))
			list.add(goodsJson(s, g, r.account));
		String image = in.isEmpty() ? s.imageUrl(shop.logoImageId) : s.imageUrl(in.get(0).mainImageId);
		return ok(obj("total", in.size(), "goods_list", list, "share", obj("shareTitle", shop.name + " · " + cat.name,
				"shareImage", image, "shareDesc", shop.desc, "shareUrl", s.webUrl("shop/" + shop.id))));
	}

	private static JsonElement addFavorite(Request r) {
		Store.Goods g = r.store().goods.get(r.param("goods_id"));
		if (g == null)
			return fail(1, "商品不存在");
		State.of(r.store()).favoritesOf(r.account.id).add(g.id);
		return ok();
	}

	private static JsonElement removeFavorite(Request r) {
		State.of(r.store()).favoritesOf(r.account.id).remove(r.param("goods_id"));
		return ok();
	}

	// ---- return addresses ----------------------------------------------------------------------

	/** The account's shop's return addresses, default first: AddressResponse {list[...]}. */
	private static JsonElement addressList(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		State state = State.of(r.store());
		String defaultId = state.defaultAddress.getOrDefault(shop.id, "");
		JsonArray list = new JsonArray();
		for (Address a : sortedAddresses(state, shop.id))
			list.add(obj("return_address_id", a.id, "name", a.name, "mobile", a.mobile, "country", a.country, "province",
					a.province, "city", a.city, "district", a.district, "zipcode", a.zipcode, "street", a.street, "address",
					fullAddress(a), "description", a.description, "is_default", a.id.equals(defaultId) ? 1 : 0, "ctime",
					String.valueOf(a.ctime), "mtime", String.valueOf(a.mtime)));
		return ok(obj("list", list, "total", list.size(), "default_address_id", defaultId));
	}

	static List<Address> sortedAddresses(State state, String shopId) {
		List<Address> list = new ArrayList<>(state.addressesOf(shopId));
		String defaultId = state.defaultAddress.get(shopId);
		list.sort((a, b) -> Boolean.compare(!a.id.equals(defaultId), !b.id.equals(defaultId)));
		return list;
	}

	static String fullAddress(Address a) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { a.country, a.province, a.city, a.district, a.street })
			if (part != null && !part.isEmpty() && (sb.indexOf(part) < 0 || part.equals(a.street)))
				sb.append(sb.length() == 0 ? "" : " ").append(part);
		return sb.toString();
	}

	private static JsonElement addressCreate(Request r) {
		Store store = r.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		Address a = new Address();
		a.id = store.newId();
		a.ctime = Store.now();
		String error = fillAddress(r, a);
		if (error != null)
			return fail(1, error);
		State state = State.of(store);
		state.addressesOf(shop.id).add(a);
		state.defaultAddress.putIfAbsent(shop.id, a.id);
		JsonObject reply = commonOk("添加成功");
		reply.add("data", obj("return_address_id", a.id));
		return reply;
	}

	private static JsonElement addressEdit(Request r) {
		Address a = ownAddress(r);
		if (a == null)
			return fail(1, "地址不存在");
		String error = fillAddress(r, a);
		return error != null ? fail(1, error) : commonOk("修改成功");
	}

	private static JsonElement addressDelete(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		Address a = ownAddress(r);
		if (a == null)
			return fail(1, "地址不存在");
		State state = State.of(r.store());
		List<Address> list = state.addressesOf(shop.id);
		list.remove(a);
		if (a.id.equals(state.defaultAddress.get(shop.id))) {
			if (list.isEmpty())
				state.defaultAddress.remove(shop.id);
			else
				state.defaultAddress.put(shop.id, list.get(0).id);
		}
		return commonOk("删除成功");
	}

	private static JsonElement addressSetDefault(Request r) {
		Address a = ownAddress(r);
		if (a == null)
			return fail(1, "地址不存在");
		State.of(r.store()).defaultAddress.put(r.account.shopId, a.id);
		return ok();
	}

	private static Address ownAddress(Request r) {
		Store.Shop shop = r.store().shopOf(r.account);
		if (shop == null)
			return null;
		for (Address a : State.of(r.store()).addressesOf(shop.id))
			if (a.id.equals(r.param("return_address_id")))
				return a;
		return null;
	}

	/** The form of ActivityReturnAddress into the address; a message when a required field is missing. */
	private static String fillAddress(Request r, Address a) {
		String name = r.param("name", a.name == null ? "" : a.name).trim();
		String mobile = r.param("mobile", a.mobile == null ? "" : a.mobile).trim();
		String street = r.param("street", a.street == null ? "" : a.street).trim();
		if (name.isEmpty())
			return "请输入收件人姓名";
		if (mobile.isEmpty())
			return "请输入联系电话";
		if (street.isEmpty())
			return "请输入详细地址";
		a.name = name;
		a.mobile = mobile;
		a.street = street;
		a.country = r.param("country", a.country == null ? "中国" : a.country);
		a.province = r.params.containsKey("province") ? r.param("province") : a.province == null ? "" : a.province;
		a.city = r.params.containsKey("city") ? r.param("city") : a.city == null ? "" : a.city;
		a.district = r.params.containsKey("district") ? r.param("district") : a.district == null ? "" : a.district;
		a.zipcode = r.params.containsKey("zipcode") ? r.param("zipcode") : a.zipcode == null ? "" : a.zipcode;
		a.description = r.params.containsKey("description") ? r.param("description") : a.description == null ? "" : a.description;
		a.mtime = Store.now();
		return null;
	}

	// ---- shop data -----------------------------------------------------------------------------

	/** Indicators of the data screen: key, name, type ("1" = a rate, shown in %), tab. */
	private static final String[][] INDICATORS = { { "1", "访客数", "0", "流量" }, { "2", "浏览量", "0", "流量" },
			{ "3", "订单数", "0", "销售" }, { "4", "销售额", "0", "销售" }, { "5", "取消率", "1", "售后" } };

	private static JsonElement dataConfig(Request r) {
		Map<String, JsonArray> tabs = new LinkedHashMap<>();
		for (String[] ind : INDICATORS)
			tabs.computeIfAbsent(ind[3], k -> new JsonArray()).add(obj("key", ind[0], "val", ind[1]));
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> e : tabs.entrySet())
			list.add(obj("name", e.getKey(), "zhibiao", e.getValue()));
		return ok(obj("url", r.server().webUrl("shop_data"), "list", list));
	}

	/**
	 * ids (indicator keys), start..end (days back, default 0..30) -> one data item with a daily
	 * series per indicator, computed from the shop's orders (by creation day) and goods views.
	 */
	private static JsonElement dataList(Request r) {
		Store store = r.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		int start = Math.max(0, r.intParam("start", 0));
		int end = Math.max(start + 1, Math.min(90, r.intParam("end", 30)));
		ZoneId zone = ZoneId.systemDefault();
		LocalDate yesterday = LocalDate.now(zone).minusDays(1);
		int views = 0;
		for (Store.Goods g : store.goods.values())
			if (g.shopId.equals(shop.id))
				views += g.viewsYesterday;
		JsonArray zhibiao = new JsonArray();
		String tab = "";
		for (String key : r.param("ids").split(",")) {
			String[] ind = null;
			for (String[] candidate : INDICATORS)
				if (candidate[0].equals(key.trim()))
					ind = candidate;
			if (ind == null)
				continue;
			if (tab.isEmpty())
				tab = ind[3];
			JsonArray detail = new JsonArray();
			double all = 0, last = 0;
			for (int back = end - 1; back >= start; back--) {
				LocalDate day = yesterday.minusDays(back);
				long from = day.atStartOfDay(zone).toEpochSecond(), to = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
				int orders = 0, cancelled = 0;
				double sales = 0;
				for (Store.Order o : store.ordersOf(shop.id)) {
					if (o.ctime < from || o.ctime >= to)
						continue;
					orders++;
					if (o.status.equals("3") || o.status.startsWith("2") && o.status.length() == 2)
						cancelled++;
					else if (!"1".equals(o.status))
						sales += Double.parseDouble(o.amount);
				}
				// views of other days vary around yesterday's, the same each time
				int dayViews = back == 0 ? views : (int) Math.round(views * (0.6 + (day.getDayOfYear() * 37 % 50) / 100.0));
				double value;
				switch (ind[0]) {
				case "1":
					value = Math.round(dayViews * 0.6);
					break;
				case "2":
					value = dayViews;
					break;
				case "3":
					value = orders;
					break;
				case "4":
					value = sales;
					break;
				default:
					value = orders == 0 ? 0 : (double) cancelled / orders;
				}
				// the day as seconds (its noon in China time, which the chart's labels use)
				long dat = day.atTime(12, 0).atZone(ZoneId.of("GMT+8")).toEpochSecond();
				detail.add(obj("val", number(value), "dat", String.valueOf(dat)));
				all += "5".equals(ind[0]) ? 0 : value;
				if (back == 0)
					last = value;
			}
			zhibiao.add(obj("key", Integer.parseInt(ind[0]), "name", ind[1], "type", ind[2], "detail", detail, "alldatas",
					"5".equals(ind[0]) ? number(last) : number(all), "yestoday", number(last)));
		}
		return ok(StandInServer.arr(List.of(obj("name", tab, "zhibiao", zhibiao))));
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}

	/** Shipping of the last 30 days from the shop's orders: how many were shipped, wait, were received. */
	private static JsonElement expressRank(Request r) {
		Store store = r.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(1, "您还没有店铺");
		int toShip = 0, shipped = 0, received = 0;
		for (Store.Order o : store.ordersOf(shop.id)) {
			if ("2".equals(o.status))
				toShip++;
			else if ("5".equals(o.status))
				shipped++;
			else if ("6".equals(o.status))
				received++;
		}
		int all = Math.max(1, toShip + shipped + received);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		JsonArray list = new JsonArray();
		list.add(obj("platform", "本店发货", "rank", (shipped + received) * 100 / all + "%", "ratelist",
				List.of(obj("rate", "已发货", "val", String.valueOf(shipped)), obj("rate", "已签收", "val", String.valueOf(received)),
						obj("rate", "待发货", "val", String.valueOf(toShip)))));
		return ok(obj("begin_date", day.format(new Date(now - 30L * 86400000L)), "end_date", day.format(new Date(now)),
				"list", list));
	}

	// ---- host list -----------------------------------------------------------------------------

	/** One host set: this stand-in (what ActivityNetworkSetting saves into key_base_url and the rest). */
	private static JsonElement networkHosts(Request r) {
		Map<String, String> prefs = r.server().appPrefs();
		return ok(StandInServer.arr(List.of(obj("name", "本机替身服务器", "endpoint", obj("v", prefs.get("key_base_url"), "bizapp",
				prefs.get("key_base_new_url"), "im", prefs.get("key_im_url"), "huaserver", prefs.get("key_im_push_url"))))));
	}

	// ---- shared pieces -------------------------------------------------------------------------

	static JsonObject commonOk(String message) {
		return withMessage(ok(), message);
	}

	/** A page (1-based) of a list. */
	static <T> List<T> page(List<T> all, int p, int size) {
		p = Math.max(1, p);
		size = Math.max(1, size);
		int from = (p - 1) * size;
		if (from >= all.size())
			return Collections.emptyList();
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** A group by its shop group id, IM group id or shop id. */
	static Store.Group findGroup(Store store, String id) {
		if (id == null || id.isEmpty())
			return null;
		for (Store.Group g : store.groups.values())
			if (id.equals(g.higoId))
				return g;
		Store.Group g = store.groupByImId(id);
		return g != null ? g : store.groupOfShop(id);
	}

	/** The group with this id if the caller runs it; with no id, the caller's shop group. */
	static Store.Group ownGroup(Request r, String id) {
		Store store = r.store();
		Store.Group g = id == null || id.isEmpty() ? store.groupOfShop(r.account.shopId) : findGroup(store, id);
		return g != null && g.adminAccountId.equals(r.account.id) ? g : null;
	}

	/**
	 * The id of a stored image from what the app sends: an image id, an image URL of this stand-in
	 * (.../img/&lt;id&gt;.jpg), or such a URL in Base64 (the shop forms send Base64.DEFAULT, with line
	 * breaks). Null when it names no stored image.
	 */
	static String imageIdOf(Store store, String value) {
		if (value == null || value.trim().isEmpty())
			return null;
		value = value.trim();
		if (store.images.containsKey(value))
			return value;
		String url = value;
		if (!value.contains("/")) {
			try {
				url = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8).trim();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		int at = url.lastIndexOf("/img/");
		if (at < 0)
			return null;
		String id = url.substring(at + 5);
		int dot = id.indexOf('.');
		if (dot >= 0)
			id = id.substring(0, dot);
		return store.images.containsKey(id) ? id : null;
	}

	/** An image as ImageInfoModel reads it. */
	static JsonObject imageJson(StandInServer s, String imageId) {
		Store.Image image = imageId == null ? null : s.store().images.get(imageId);
		String url = s.imageUrl(imageId);
		int w = 0, h = 0;
		if (image != null && image.bytes.length > 24 && (image.bytes[0] & 0xFF) == 0x89) {
			w = (image.bytes[18] & 0xFF) << 8 | (image.bytes[19] & 0xFF);
			h = (image.bytes[22] & 0xFF) << 8 | (image.bytes[23] & 0xFF);
		}
		String time = image == null ? "" : String.valueOf(image.ctime);
		return obj("image_id", imageId == null ? "" : imageId, "image_original", url, "image_middle", url,
				"image_thumbnail", url, "image_poster", url, "image_path", imageId == null ? "" : "img/" + imageId,
				"image_size", image == null ? "0" : String.valueOf(image.bytes.length), "image_status", "1", "image_ctime",
				time, "image_mtime", time, "image_width", w, "image_height", h, "url", url, "tags", new JsonArray(), "label",
				new JsonArray());
	}

	/** A shop's goods, newest first; onSaleOnly keeps status 1. */
	static List<Store.Goods> shopGoods(Store store, String shopId, boolean onSaleOnly) {
		List<Store.Goods> list = new ArrayList<>();
		for (Store.Goods g : store.goods.values())
			if (g.shopId.equals(shopId) && (!onSaleOnly || "1".equals(g.status)))
				list.add(g);
		list.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		return list;
	}

	private static List<Store.Goods> inCategory(List<Store.Goods> goods, String categoryId) {
		List<Store.Goods> list = new ArrayList<>();
		for (Store.Goods g : goods)
			if (g.categoryIds.contains(categoryId))
				list.add(g);
		return list;
	}

	private static int dealCount(Store store, String shopId) {
		int n = 0;
		for (Store.Order o : store.ordersOf(shopId))
			if ("6".equals(o.status))
				n++;
		return n;
	}

	/** A goods item with the keys of the shop pages' and chat pickers' goods models. */
	static JsonObject goodsJson(StandInServer s, Store.Goods g, Store.Account viewer) {
		Store.Shop shop = s.store().shops.get(g.shopId);
		boolean praised = viewer != null && State.of(s.store()).favoritesOf(viewer.id).contains(g.id);
		return obj("goods_id", g.id, "shop_id", g.shopId, "goods_name", g.name, "brand_name", g.brandName, "goods_desc",
				g.desc, "main_image", imageJson(s, g.mainImageId), "goods_repertory", g.stock, "quality",
				String.valueOf(g.stock), "quality_unit", "件", "goods_shop",
				obj("shop_name", shop == null ? "" : shop.name, "city_name", shop == null ? "" : shop.cityName),
				"shipping_fee", 0, "goods_display_currency_unit_cny_symbol", "¥", "goods_display_list_price_cny",
				g.priceCny, "goods_display_final_price_cny", g.priceCny, "final_price_cny", g.priceCny, "label",
				new JsonArray(), "pro", praised ? 1 : 0, "goods_status", g.status);
	}
}
