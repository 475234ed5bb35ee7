// stubs/: the stand-in for the app's servers (see StandInServer) - the start flow's endpoints.
package server;

import static server.StandInServer.arr;
import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls of the app's start (notes/server-api.md §4): app start and splash (device id,
 * statistics, server_conf, account/summary), login (account/login, the mls id map,
 * device token), the main screen (common_types and the area file, checkAppVersion, IndexShopBase,
 * IndexMerchantData, biz_config, IndexBlock, notice/get_unread, updateCver, push status) and the
 * IM login and session refresh (allfree groups, settings, quick replies, group list, recent
 * chats, life message count, and im/publish with its pushes).
 */
final class StartFlowApi {

	/** account/login refused (unknown mobile or wrong password): any code the app does not kick out on; it toasts message. */
	static final int LOGIN_REFUSED = 10001;
	/** home/IndexShopBase for an account without a shop: the app opens the settle guide. */
	static final int SHOP_NOT_SETTLED = 50400;

	private StartFlowApi() {
	}

	static void register(StandInServer s) {
		// app start, splash
		s.route("push/get_device_id", StartFlowApi::deviceId);
		s.route("statistics/higo_bussiness", StartFlowApi::report);
		s.route("push/report", StartFlowApi::report);
		s.route("server/server_conf", StartFlowApi::serverConf);
		s.route("server/upload_network_diagnostics_report", StartFlowApi::diagnosticsReport);
		s.route("account/summary", StartFlowApi::summary);
		// login
		s.route("account/login", StartFlowApi::login);
		s.route("account/GetHigoAccountId2MlsUserIdMap", StartFlowApi::mlsMap);
		s.route("push/update_device_token", StartFlowApi::deviceToken);
		// main screen
		s.route("server/common_types", StartFlowApi::commonTypes);
		s.route("base/checkAppVersion", StartFlowApi::checkAppVersion);
		s.route("account/updateCver", StartFlowApi::updateCver);
		s.route("home/IndexShopBase", StartFlowApi::shopBase);
		s.route("home/IndexMerchantData", StartFlowApi::merchantData);
		s.route("server/biz_config", StartFlowApi::bizConfig);
		s.route("server_config/IndexBlock", StartFlowApi::indexBlock);
		s.route("notice/get_unread", StartFlowApi::unreadNotice);
		s.route("push/upload_enabled_status", StartFlowApi::pushStatus);
		// IM login and session refresh
		s.route("im/open_group_get_allfree", StartFlowApi::mutedGroups);
		s.route("im/settings", StartFlowApi::imSettings);
		s.route("im/udr_get", StartFlowApi::quickReplies);
		s.route("im/open_group_list", StartFlowApi::groupSessions);
		s.route("im/open_higo_recently", StartFlowApi::privateSessions);
		s.route("life/individual_message_count", StartFlowApi::lifeMessageCount);
		s.route("im/publish", StartFlowApi::publish);
	}

	// ---- app start, splash -----------------------------------------------------------------

	private static JsonElement deviceId(Request r) {
		Store store = r.store();
		String id = "DEV" + store.newId();
		store.devices.put(id, firstValues(r));
		if (r.account != null)
			r.account.deviceId = id;
		return ok(obj("deviceId", id));
	}

	/** Fire-and-forget reports: kept in Store.reports. */
	private static JsonElement report(Request r) {
		Map<String, String> entry = firstValues(r);
		entry.put("path", r.path);
		r.store().reports.add(entry);
		return ok();
	}

	/** report: one network diagnosis text (NetDiagReporter); kept in Store.reports, refused when empty. */
	private static JsonElement diagnosticsReport(Request r) {
		if (r.param("report").isEmpty())
			return fail(1, "诊断报告为空");
		return report(r);
	}

	private static JsonElement serverConf(Request r) {
		Map<String, String> patch = r.store().patch;
		JsonObject data = new JsonObject();
		if (patch == null) {
			data.add("patch", JsonNull.INSTANCE);
		} else {
			JsonObject p = new JsonObject();
			for (Map.Entry<String, String> e : patch.entrySet())
				p.addProperty(e.getKey(), e.getValue());
			data.add("patch", p);
		}
		return ok(data);
	}

	private static JsonElement summary(Request r) {
		Store.Account a = r.account;
		return ok(obj("shop_id", a.shopId, "account_id", a.id, "shop_inited", r.store().shopOf(a) != null,
				"bankcard_inited", !a.bankcard.isEmpty()));
	}

	// ---- login -----------------------------------------------------------------------------

	private static JsonElement login(Request r) {
		Store store = r.store();
		Store.Account a = store.accountByMobile(r.param("mobile").trim());
		if (a == null)
			return fail(LOGIN_REFUSED, "该手机号尚未注册");
		if (!a.password.equals(r.param("password")))
			return fail(LOGIN_REFUSED, "手机号或密码错误");
		// Signed in on another device: the sessions of the account's other devices end, and their
		// push sockets get the kick-out (after this reply).
		String device = deviceOf(r);
		if (!device.isEmpty()) {
			final String kicker = "HIGO_GIRL/" + r.param("cver") + "(android;" + r.param("device_version") + ")";
			for (String token : new ArrayList<>(store.tokens.keySet())) {
				String other = store.tokenDevices.getOrDefault(token, "");
				if (a.id.equals(store.tokens.get(token)) && !other.isEmpty() && !other.equals(device)) {
					store.tokens.remove(token);
					store.tokenDevices.remove(token);
					final PushServer push = r.server().push();
					r.afterReply(() -> push.pushToToken(token, "kickoutPush", obj("kicker_ua", kicker)));
				}
			}
		}
		return signedIn(r, a);
	}

	/**
	 * The device a call comes from: the app's uuid (made from the phone's ids), else the device_id
	 * the stand-in handed out; "" when it sends neither.
	 */
	private static String deviceOf(Request r) {
		return r.param("uuid", r.param("device_id"));
	}

	/** A new token for the account and the reply account/login gives (AccountInfoModel); register and reset give it too. */
	static JsonObject signedIn(Request r, Store.Account a) {
		StandInServer s = r.server();
		String token = s.store().issueToken(a);
		s.store().tokenDevices.put(token, deviceOf(r));
		JsonArray groupList = new JsonArray();
		for (Store.Group g : s.store().groups.values())
			if (g.adminAccountId.equals(a.id))
				groupList.add(groupJson(s, g));
		return ok(obj("account_id", a.id, "token", token, "account_info", accountInfo(s, a), "groupList", groupList,
				"passwd", "", "jid", "", "server", ""));
	}

	static JsonObject accountInfo(StandInServer s, Store.Account a) {
		Store.Shop shop = s.store().shopOf(a);
		return obj("account_id", a.id, "nick_name", a.nickName, "avatar", s.imageUrl(a.avatarImageId), "account_mobile",
				a.mobile, "account_status", a.status, "shop_video", "", "shop_id", a.shopId, "country_name",
				a.countryName, "city_name", a.cityName, "shop_desc", shop == null ? "" : shop.desc, "bankcard",
				a.bankcard, "shop_weixin", shop == null ? a.weixin : shop.weixin);
	}

	/** A shop group as GroupInfoModel reads it: id = the IM group id, group_id = the shop group id. */
	static JsonObject groupJson(StandInServer s, Store.Group g) {
		Store.Shop shop = s.store().shops.get(g.shopId);
		return obj("id", g.imId, "group_id", g.higoId, "account_id", g.adminAccountId, "shop_id", g.shopId,
				"group_name", g.name, "group_header", s.imageUrl(g.headerImageId), "group_desc", g.desc, "group_tags",
				g.tags, "group_status", g.status, "group_type", g.type, "country", g.country, "city", g.city,
				"store_name", g.storeName, "main_category_name", shop == null ? "" : shop.mainCategoryName,
				"purchasing_advantages", g.advantages, "weixin_uid", shop == null ? "" : shop.weixin, "ctime",
				String.valueOf(g.ctime), "mtime", String.valueOf(g.ctime));
	}

	/** higo_account_ids (comma separated) -> the IM (mls) user ids. An unknown id is left out. */
	private static JsonElement mlsMap(Request r) {
		JsonArray map = new JsonArray();
		for (String id : r.param("higo_account_ids").split(",")) {
			Store.Account a = r.store().accounts.get(id.trim());
			if (a != null)
				map.add(obj("mls_user_id", a.mlsId, "higo_account_id", a.id, "nick_name", a.nickName, "avatar",
						r.server().imageUrl(a.avatarImageId), "vip_level", a.vipLevel));
		}
		return ok(obj("map", map));
	}

	private static JsonElement deviceToken(Request r) {
		r.account.xingeToken = r.param("xinge_token");
		return ok();
	}

	// ---- main screen -----------------------------------------------------------------------

	private static JsonElement commonTypes(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		List<JsonObject> banks = new ArrayList<>();
		for (String[] b : store.banks)
			banks.add(obj("bank_name", b[0], "bank_code", b[1], "picurl", ""));
		List<JsonObject> currencies = new ArrayList<>();
		for (int i = 0; i < store.currencies.size(); i++) {
			String[] c = store.currencies.get(i);
			currencies.add(obj("id", c[0], "name", c[1], "sort_level", String.valueOf(i + 1), "code", c[2], "symbol",
					c[3], "rate", c[4]));
		}
		JsonObject data = obj("area_address", obj("url", s.fileUrl("area.json"), "version", store.areaVersion),
				"bank_list", banks, "currency", currencies, "newbie_guide", obj("step1", "点击这里发布你的第一件商品"));
		String md5 = md5(StandInServer.GSON.toJson(data));
		data.addProperty("md5", md5);
		JsonObject reply = ok(data);
		reply.addProperty("md5", md5);
		return reply;
	}

	private static JsonElement checkAppVersion(Request r) {
		Store.Release release = r.store().release;
		int versionCode = r.intParam("versioncode", r.intParam("version", 0));
		String flag = versionCode >= release.versionCode ? "0" : release.force ? "2" : "1";
		return ok(obj("update_flag", flag, "force_update", release.force ? "1" : "0", "url", release.url, "version",
				String.valueOf(release.versionCode), "version_name", release.versionName, "version_feature",
				release.feature));
	}

	private static JsonElement updateCver(Request r) {
		r.account.cver = r.param("cver");
		return ok();
	}

	private static JsonElement shopBase(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Account a = r.account;
		Store.Shop shop = store.shopOf(a);
		if (shop == null)
			return fail(SHOP_NOT_SETTLED, "您还没有入驻开店");
		Store.Group g = store.groupOfShop(shop.id);
		int onSale = 0, dealt = 0;
		for (Store.Goods goods : store.goods.values())
			if (goods.shopId.equals(shop.id) && "1".equals(goods.status))
				onSale++;
		for (Store.Order o : store.ordersOf(shop.id))
			if ("6".equals(o.status))
				dealt++;
		JsonObject data = obj("shop_id", shop.id, "shop_name", shop.name, "shop_logo", s.imageUrl(shop.logoImageId),
				"shop_logo_path", s.imageUrl(shop.logoImageId), "shop_logo_url", List.of(s.imageUrl(shop.logoImageId)),
				"shop_desc", shop.desc, "shop_weixin", shop.weixin, "shop_status", shop.status, "shop_status_txt",
				"1".equals(shop.status) ? "营业中" : "已关店", "shop_operating_status_txt",
				"1".equals(shop.status) ? "营业中" : "暂停营业", "shop_ctime", String.valueOf(shop.ctime), "shop_goods",
				String.valueOf(onSale), "deal_num", dealt, "show_num", ImApi.showCount(store, shop.id), "life_num",
				LifeApi.postCount(store, shop.id), "account_id", a.id, "nick_name", a.nickName, "avatar",
				s.imageUrl(a.avatarImageId), "account_mobile", a.mobile, "account_status", a.status, "country_name",
				shop.countryName, "city_name", shop.cityName, "main_category_name", shop.mainCategoryName,
				"contact_name", shop.contactName, "contact_phone", shop.contactPhone, "is_identity",
				shop.identified ? "1" : "0", "certification_flag", shop.certified ? "1" : "0", "certification_flag_ok",
				shop.certified ? 1 : 0, "certification_flag_txt", shop.certified ? "已认证" : "未认证", "cash_fund",
				shop.cashFund ? "1" : "0", "cash_fund_ok", shop.cashFund ? 1 : 0, "cash_fund_desc",
				shop.cashFund ? "已缴纳保证金" : "未缴纳保证金", "approve_num_ok", shop.approved ? 1 : 0,
				"is_super_great", shop.superGreat ? 1 : 0, "admin_account_id", shop.operatorAccountId, "service_id",
				shop.serviceAccountId);
		if (g != null) {
			data.addProperty("id", g.imId);
			data.addProperty("group_pk_id", g.imId);
			data.addProperty("group_id", g.higoId);
			data.addProperty("group_name", g.name);
			data.addProperty("group_header", s.imageUrl(g.headerImageId));
			data.addProperty("group_desc", g.desc);
			data.addProperty("group_tags", g.tags);
			data.addProperty("group_type", g.type);
			data.addProperty("group_status", g.status);
			data.addProperty("group_status_txt", "1".equals(g.status) ? "审核通过" : "0".equals(g.status) ? "审核中" : "未通过");
			data.addProperty("weixin_uid", shop.weixin);
			data.addProperty("store_name", g.storeName);
			data.addProperty("purchasing_advantages", g.advantages);
			data.addProperty("background", s.imageUrl(ShopApi.State.of(store).groupBackgrounds.get(g.imId)));
		}
		return ok(data);
	}

	private static JsonElement merchantData(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(SHOP_NOT_SETTLED, "您还没有入驻开店");
		ZoneId zone = ZoneId.systemDefault();
		long today = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
		long yesterday = LocalDate.now(zone).minusDays(1).atStartOfDay(zone).toEpochSecond();
		int toShip = 0, ordersYesterday = 0, views = 0, events = 0;
		for (Store.Order o : store.ordersOf(shop.id)) {
			if ("2".equals(o.status))
				toShip++;
			if (o.ctime >= yesterday && o.ctime < today)
				ordersYesterday++;
		}
		for (Store.Goods g : store.goods.values())
			if (g.shopId.equals(shop.id))
				views += g.viewsYesterday;
		long now = Store.now();
		for (Store.ReportEvent e : store.reportEvents.values())
			if (e.registrationStart <= now && now < e.registrationEnd)
				events++;
		Store.Notice unread = newestNotice(store, shop.id, true);
		return ok(obj("my_order_number", String.valueOf(toShip), "yesterday_order_number", String.valueOf(ordersYesterday),
				"yesterday_goods_see_number", String.valueOf(views), "have_unread_notice", unread != null ? "1" : "0",
				"last_unread_notice", unread == null ? "" : unread.title, "last_unread_notice_url",
				unread == null ? "" : s.webUrl("notice/" + unread.id), "last_unread_notice_id",
				unread == null ? "" : unread.id, "report_event_number", String.valueOf(events)));
	}

	private static Store.Notice newestNotice(Store store, String shopId, boolean unreadOnly) {
		Store.Notice newest = null;
		for (Store.Notice n : store.noticesOf(shopId))
			if ((!unreadOnly || !n.read) && (newest == null || n.ctime >= newest.ctime))
				newest = n;
		return newest;
	}

	private static JsonElement bizConfig(Request r) {
		Store store = r.store();
		return ok(obj("disable_create_brand", "0", "disable_create_goods", store.disableCreateGoods,
				"disable_create_goods_message", store.disableCreateGoodsMessage, "report_event_url",
				store.reportEventPage.isEmpty() ? "" : r.server().webUrl(store.reportEventPage), "flow_monitoring", store.flowMonitoring, "search_brand_placeholder",
				"搜索品牌", "diag_type", store.diagType, "diagType", store.diagType, "life_text_max_length", 500));
	}

	private static JsonElement indexBlock(Request r) {
		StandInServer s = r.server();
		return ok(obj("help", obj("text", "新手帮助", "url", s.webUrl("help"), "icon", s.imageUrl(s.store().helpIconImageId)),
				"more", obj("text", "更多服务", "url", s.webUrl("more"), "icon", s.imageUrl(s.store().moreIconImageId))));
	}

	/** shop_id (else the account's shop) -> {unread, last{title, content}}: the newest unread notice, else the newest. */
	private static JsonElement unreadNotice(Request r) {
		Store store = r.store();
		String shopId = r.param("shop_id", r.account.shopId);
		int unread = 0;
		for (Store.Notice n : store.noticesOf(shopId))
			if (!n.read)
				unread++;
		Store.Notice last = newestNotice(store, shopId, true);
		if (last == null)
			last = newestNotice(store, shopId, false);
		return ok(obj("unread", String.valueOf(unread), "last",
				last == null ? null : obj("title", last.title, "content", last.content, "n_id", last.id)));
	}

	private static JsonElement pushStatus(Request r) {
		if (!r.param("xinge_token").isEmpty())
			r.account.xingeToken = r.param("xinge_token");
		r.account.pushEnabledTypes = r.param("enabled_types");
		return ok();
	}

	// ---- IM login and session refresh ------------------------------------------------------

	/** Muted groups, paged by page/size; data.type 1 = another page follows. */
	private static JsonElement mutedGroups(Request r) {
		Store store = r.store();
		int size = Math.max(1, r.intParam("size", 500));
		int page = Math.max(1, r.intParam("page", 1));
		List<Map.Entry<String, String>> all = new ArrayList<>(r.account.mutedGroups.entrySet());
		JsonArray datas = new JsonArray();
		int from = (page - 1) * size;
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			Store.Group g = store.groupByImId(all.get(i).getKey());
			datas.add(obj("group_id", all.get(i).getKey(), "higo_group_id", g == null ? "" : g.higoId, "msg_mode",
					all.get(i).getValue()));
		}
		return ok(obj("type", from + size < all.size() ? 1 : 0, "datas", datas));
	}

	private static JsonElement imSettings(Request r) {
		Store.Account a = r.account;
		return ok(obj("no_disturb", obj("switch", a.noDisturb, "begin_time", a.noDisturbBegin, "end_time", a.noDisturbEnd),
				"message_tip", obj("switch", a.tipSwitch, "sound", a.tipSound, "vibrate", a.tipVibrate)));
	}

	private static JsonElement quickReplies(Request r) {
		JsonArray datas = new JsonArray();
		for (Map.Entry<String, String> e : r.account.quickReplies.entrySet())
			datas.add(obj("reply_id", e.getKey(), "content", e.getValue()));
		return ok(obj("datas", datas));
	}

	/** The account's groups, newest message first, from offset next_id, count of them. */
	private static JsonElement groupSessions(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Account a = r.account;
		List<Store.Group> groups = store.groupsOf(a);
		Map<String, Store.Message> last = new LinkedHashMap<>();
		for (Store.Message m : store.messages)
			if (m.isGroup())
				last.put(m.groupId, m);
		groups.sort(Comparator.comparingLong((Store.Group g) -> last.containsKey(g.imId) ? last.get(g.imId).timestamp : 0)
				.reversed());
		int from = Math.max(0, r.intParam("next_id", 0));
		int count = Math.max(1, r.intParam("count", 20));
		JsonArray datas = new JsonArray();
		for (int i = from; i < Math.min(groups.size(), from + count); i++) {
			Store.Group g = groups.get(i);
			JsonObject entry = obj("im_group_id", g.imId, "group_info",
					obj("group_id", g.higoId, "group_name", g.name, "group_header", s.imageUrl(g.headerImageId)));
			if (last.containsKey(g.imId))
				entry.add("msg", StandInServer.messageJson(last.get(g.imId)));
			datas.add(entry);
		}
		boolean end = from + count >= groups.size();
		return ok(obj("datas", datas, "next_id", String.valueOf(end ? 0 : from + count), "is_last", end ? 1 : 0));
	}

	/** Private chats of the account, newest first, offset/limit; msg_num = unread from the peer. */
	private static JsonElement privateSessions(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		String me = r.account.mlsId;
		Map<String, Store.Message> last = new LinkedHashMap<>();
		Map<String, Integer> unread = new LinkedHashMap<>();
		for (Store.Message m : store.messages) {
			if (m.isGroup())
				continue;
			String peer = me.equals(m.chatfrom) ? m.chatto : me.equals(m.chatto) ? m.chatfrom : null;
			if (peer == null || m.msgId <= ImApi.removedUpTo(store, r.account, peer))
				continue;
			last.put(peer, m);
			if (peer.equals(m.chatfrom) && !m.readBy.contains(me))
				unread.merge(peer, 1, Integer::sum);
		}
		List<String> peers = new ArrayList<>(last.keySet());
		peers.sort(Comparator.comparingLong((String p) -> last.get(p).timestamp).reversed());
		int offset = Math.max(0, r.intParam("offset", 0));
		int limit = Math.max(1, r.intParam("limit", 20));
		JsonArray datas = new JsonArray();
		for (int i = offset; i < Math.min(peers.size(), offset + limit); i++) {
			String peer = peers.get(i);
			Store.Account p = store.accountByMls(peer);
			datas.add(obj("uid", peer, "higo_id", p == null ? "" : p.id, "nick_name", p == null ? peer : p.nickName,
					"avatar", p == null ? "" : s.imageUrl(p.avatarImageId), "vip_level", p == null ? "0" : p.vipLevel,
					"msg_num", unread.getOrDefault(peer, 0), "msg", StandInServer.messageJson(last.get(peer))));
		}
		return ok(obj("operating_account_id", "0", "is_last", offset + limit >= peers.size() ? 1 : 0, "datas", datas));
	}

	private static JsonElement lifeMessageCount(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Account a = r.account;
		int comments = 0;
		Store.LifeComment newest = null;
		for (Store.LifeComment c : store.lifeComments) {
			if (!c.toAccountId.equals(a.id))
				continue;
			if (!c.read)
				comments++;
			if (newest == null || c.ctime >= newest.ctime)
				newest = c;
		}
		JsonObject last = null;
		if (newest != null) {
			Store.Account from = store.accounts.get(newest.fromAccountId);
			last = obj("relation_id", newest.lifeId, "content", newest.content, "account_nick_name",
					from == null ? "" : from.nickName, "account_avatar", from == null ? "" : s.imageUrl(from.avatarImageId),
					"create_time", newest.ctime);
		}
		return ok(obj("comment_count", comments, "zan_count", a.unreadLikes, "last_comment", last));
	}

	/** Text shown for a message that carries an id instead of text. */
	private static final Map<String, String> PLACEHOLDERS = Map.of("higo_img", "[图片]", "higo_goods", "[商品]",
			"higo_goodstag", "[商品]", "higo_share", "[分享]", "higo_life", "[生活圈]", "higo_coupon", "[优惠券]",
			"higo_ingroup", "[入群邀请]", "higo_buy", "[求购]", "higo_order", "[订单]");
	private static final String[] EXT_KEYS = { "goodsId", "couponId", "imgId", "lifeId", "orderId", "ingroup", "buy",
			"shareId", "goodstagId" };

	/**
	 * Stores a message to a group (group_id) or a person (to = mls id), answers
	 * {"sendStatus":0,"msg":"","data":[message]}, then pushes unreadmsgPush to each receiver and
	 * sendSyncPush to the sockets of the sender's other devices (not the one that sent it).
	 */
	private static JsonElement publish(Request r) {
		Store store = r.store();
		Store.Account a = r.account;
		String groupId = r.param("group_id");
		String to = r.param("to");
		boolean group = !groupId.isEmpty() && !"0".equals(groupId);
		if (group) {
			Store.Group g = store.groupByImId(groupId);
			if (g == null || !g.memberAccountIds.contains(a.id))
				return sendFailed("群聊不存在或你不在群内");
		} else if (store.accountByMls(to) == null) {
			return sendFailed("对方不存在");
		}
		String type = r.param("type", "text");
		String text = "text".equals(type) ? r.param("text") : PLACEHOLDERS.getOrDefault(type, "");
		if ("text".equals(type) && text.isEmpty())
			return sendFailed("消息不能为空");
		Store.Message m = store.addMessage(type, text, a.mlsId, group ? groupId : to, group ? groupId : "0", a.shopId);
		m.source = r.param("source");
		m.requestId = r.param("messageId");
		for (String key : EXT_KEYS)
			if (!r.param(key).isEmpty())
				m.ext.put(key, r.param(key));
		final JsonObject pushed = obj("data", List.of(StandInServer.messageJson(m)));
		final PushServer push = r.server().push();
		for (final String receiver : store.receiversOf(m))
			r.afterReply(() -> push.push(receiver, "unreadmsgPush", pushed));
		final String sender = a.mlsId;
		final String device = r.token();
		r.afterReply(() -> push.pushToOtherDevices(sender, device, "sendSyncPush", pushed));
		JsonObject reply = obj("sendStatus", 0, "msg", "", "code", 0, "error_code", 0);
		reply.add("data", arr(List.of(StandInServer.messageJson(m))));
		return reply;
	}

	private static JsonObject sendFailed(String message) {
		return obj("sendStatus", 1, "msg", message, "code", 1, "error_code", 1, "message", message);
	}

	// ---- helpers -----------------------------------------------------------------------------

	private static Map<String, String> firstValues(Request r) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String name : r.params.keySet())
			map.put(name, r.param(name));
		return map;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
