// stubs/: the stand-in for the app's servers (see StandInServer) - IM HTTP and the chats' business calls.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;
import static server.StandInServer.withMessage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat calls besides im/publish and the session lists of the start flow:
 * history pages (im/open_history_new, by next_id), removing a session (im/unsubscribe), quick and
 * auto replies, notification settings, muting a group, reporting a message, the group and peer
 * look-ups of the chat screens, group notices and push status, the detail look-ups of chat cards
 * (image, goods, order, coupon, share), the gift (welfare) check and the goods picker. Messages,
 * quick replies and settings are the Store's; the rest is kept in {@link State}.
 */
final class ImApi {

	/** Messages per history page. */
	static final int HISTORY_PAGE = 20;

	private ImApi() {
	}

	static final class AutoReply {
		String id, timeRange, content;
		int activate;
	}

	static final class GroupNotice {
		String id, content, type = "1";
		long start, end;
	}

	static final class Coupon {
		/** forAccountId: the one buyer an oriented (private) coupon is for; "" for the shop's public ones. */
		String batchId, shopId, name, title, desc, forAccountId = "";
		int faceValue;
		long start, end;
	}

	static final class Show {
		String id, goodsId, content;
	}

	static final class Welfare {
		String id, title, desc, imageIds, winningRate, numbers;
		long expire;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** account id -> (peer mls id -> the newest msg_id of that chat when it was removed). */
		final Map<String, Map<String, Long>> removedSessions = new LinkedHashMap<>();
		/** account id -> auto replies. */
		final Map<String, Map<String, AutoReply>> autoReplies = new LinkedHashMap<>();
		/** IM group id -> notices. */
		final Map<String, List<GroupNotice>> groupNotices = new LinkedHashMap<>();
		final Map<String, Coupon> coupons = new LinkedHashMap<>();
		final Map<String, Show> shows = new LinkedHashMap<>();
		/** shop id -> gifts published. */
		final Map<String, List<Welfare>> welfares = new LinkedHashMap<>();
		/** Reported messages (im/open_report), newest last. */
		final List<Map<String, String>> reports = new ArrayList<>();

		State(Store store) {
			long now = Store.now();
			for (Store.Account a : store.accounts.values()) {
				Store.Shop shop = store.shopOf(a);
				if (shop == null)
					continue;
				AutoReply reply = new AutoReply();
				reply.id = store.newId();
				reply.timeRange = "22:00-08:00";
				reply.content = "您好，现在是休息时间，明早上班后第一时间回复您～";
				reply.activate = 1;
				autoRepliesOf(a.id).put(reply.id, reply);
				Store.Group g = store.groupOfShop(shop.id);
				if (g != null) {
					GroupNotice n = new GroupNotice();
					n.id = store.newId();
					n.content = "本周东京药妆店满 5000 日元包邮，欢迎下单～";
					n.start = now - 86400;
					n.end = now + 6 * 86400;
					noticesOf(g.imId).add(n);
				}
				Coupon c = new Coupon();
				c.batchId = store.newId();
				c.shopId = shop.id;
				c.name = "新客立减券";
				c.title = "满 200 减 20";
				c.desc = "全店商品可用，每人限领一张";
				c.faceValue = 20;
				c.start = now - 86400;
				c.end = now + 30 * 86400;
				coupons.put(c.batchId, c);
				for (Store.Account buyer : store.accounts.values()) {
					if (!buyer.shopId.isEmpty())
						continue;
					Coupon p = new Coupon();
					p.batchId = store.newId();
					p.shopId = shop.id;
					p.forAccountId = buyer.id;
					p.name = "老客专享券";
					p.title = "满 300 减 50";
					p.desc = "仅限" + buyer.nickName + "使用";
					p.faceValue = 50;
					p.start = now - 86400;
					p.end = now + 15 * 86400;
					coupons.put(p.batchId, p);
				}
				for (Store.Goods goods : ShopApi.shopGoods(store, shop.id, true)) {
					Show show = new Show();
					show.id = store.newId();
					show.goodsId = goods.id;
					show.content = "买家晒单：" + goods.name + "，正品，很好用！";
					shows.put(show.id, show);
					break;
				}
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		Map<String, AutoReply> autoRepliesOf(String accountId) {
			return autoReplies.computeIfAbsent(accountId, k -> new LinkedHashMap<>());
		}

		List<GroupNotice> noticesOf(String imGroupId) {
			return groupNotices.computeIfAbsent(imGroupId, k -> new ArrayList<>());
		}
	}

	static void register(StandInServer s) {
		State.of(s.store());
		// IM host
		s.route("im/open_history_new", ImApi::history);
		s.route("im/unsubscribe", ImApi::unsubscribe);
		s.route("im/udr_add", ImApi::quickReplyAdd);
		s.route("im/udr_update", ImApi::quickReplyUpdate);
		s.route("im/udr_delete", ImApi::quickReplyDelete);
		s.route("im/open_autoreply_get", ImApi::autoReplies);
		s.route("im/open_autoreply_add", ImApi::autoReplySave);
		s.route("im/open_autoreply_update", ImApi::autoReplySave);
		s.route("im/open_autoreply_delete", ImApi::autoReplyDelete);
		s.route("im/open_messagetip_setting", ImApi::messageTipSetting);
		s.route("im/open_nodisturb_setting", ImApi::noDisturbSetting);
		s.route("im/open_group_set_free", ImApi::setGroupFree);
		s.route("im/open_report", ImApi::report);
		// look-ups of the chat screens
		s.route("shop/Get_group_detail", ImApi::groupDetail);
		s.route("chat/privateChatInfo", ImApi::privateChatInfo);
		s.route("chat/SearchMessageList", ImApi::searchMessages);
		s.route("account/GetHigoUserInfoByMlsUserIds", ImApi::usersByMlsIds);
		s.route("account/getHigoUserInfoByIds", ImApi::usersByIds);
		// group notices and push status
		s.route("group_chat/getGroupNotice", ImApi::groupNotices);
		s.route("group_chat/createGroupNotice", ImApi::createGroupNotice);
		s.route("group_chat/delGroupNotice", ImApi::deleteGroupNotice);
		s.route("group_chat/get_PushStatus", ImApi::pushStatus);
		s.route("group_chat/Set_PushStatus", ImApi::setPushStatus);
		// chat cards
		s.route("image/Get_detail", ImApi::imageDetail);
		s.route("goods/get_simple_detail", ImApi::goodsSimpleDetail);
		s.route("order/get_detail4IM", ImApi::orderDetail);
		s.route("shop_coupon/GetShopCouponInfoByBatchId", ImApi::couponDetail);
		s.route("shop_coupon/couponList4Pub", r -> couponList(r, ""));
		s.route("shop_coupon/couponList4Pri", r -> couponList(r, r.param("account_id")));
		s.route("show/get_detail", ImApi::showDetail);
		// gifts, goods picker
		s.route("welfare/check", ImApi::welfareCheck);
		s.route("welfare/create", ImApi::welfareCreate);
		s.route("shop/get_goods_list", ImApi::pickerGoods);
	}

	// ---- history and sessions ------------------------------------------------------------------

	/**
	 * next_id ("0" or empty = the newest page, else the next_id of the page before), to (peer mls
	 * id) or group_id (IM group id) -> {next_id, is_last, datas}, oldest first. Asking for the newest
	 * page opens the chat: all of it counts as read by the caller (im/open_higo_recently msg_num 0).
	 */
	private static JsonElement history(Request r) {
		Store store = r.store();
		String me = r.account.mlsId;
		String groupId = r.param("group_id");
		String peer = r.param("to");
		boolean group = !groupId.isEmpty() && !"0".equals(groupId);
		if (group) {
			Store.Group g = store.groupByImId(groupId);
			if (g == null || !g.memberAccountIds.contains(r.account.id))
				return fail(1, "群聊不存在或你不在群内");
		} else if (peer.isEmpty()) {
			return fail(1, "缺少聊天对象");
		}
		long before = Long.MAX_VALUE;
		try {
			long next = Long.parseLong(r.param("next_id", "0").trim());
			if (next > 0)
				before = next;
		} catch (NumberFormatException e) {
			// the newest page
		}
		List<Store.Message> older = new ArrayList<>();
		for (Store.Message m : store.messages)
			if (m.msgId < before && store.inConversation(m, me, peer, groupId))
				older.add(m);
		older.sort((a, b) -> Long.compare(a.msgId, b.msgId));
		List<Store.Message> page = older.subList(Math.max(0, older.size() - HISTORY_PAGE), older.size());
		boolean last = page.size() == older.size();
		if (before == Long.MAX_VALUE)
			for (Store.Message m : older)
				m.readBy.add(me);
		JsonArray datas = new JsonArray();
		for (Store.Message m : page)
			datas.add(StandInServer.messageJson(m));
		return ok(obj("next_id", page.isEmpty() ? "0" : String.valueOf(page.get(0).msgId), "is_last", last ? 1 : 0,
				"datas", datas));
	}

	/** The buyers' shows (晒单) of the shop's goods. */
	static int showCount(Store store, String shopId) {
		int n = 0;
		for (Show show : State.of(store).shows.values()) {
			Store.Goods g = store.goods.get(show.goodsId);
			if (g != null && g.shopId.equals(shopId))
				n++;
		}
		return n;
	}

	/**
	 * The newest msg_id of the private chat of account with peer (mls id) when account removed it
	 * (im/unsubscribe); 0 when it did not. im/open_higo_recently leaves out messages up to it, so
	 * the session comes back with the next message.
	 */
	static long removedUpTo(Store store, Store.Account account, String peer) {
		Map<String, Long> removed = State.of(store).removedSessions.get(account.id);
		Long id = removed == null ? null : removed.get(peer);
		return id == null ? 0 : id;
	}

	/** to (peer mls id): removes the session from the caller's list (EmptyResponse). */
	private static JsonElement unsubscribe(Request r) {
		Store store = r.store();
		String peer = r.param("to");
		if (peer.isEmpty())
			return fail(1, "缺少聊天对象");
		long newest = 0;
		for (Store.Message m : store.messages)
			if (store.inConversation(m, r.account.mlsId, peer, null)) {
				newest = Math.max(newest, m.msgId);
				m.readBy.add(r.account.mlsId);
			}
		State.of(store).removedSessions.computeIfAbsent(r.account.id, k -> new LinkedHashMap<>()).put(peer, newest);
		return ok(new JsonObject());
	}

	// ---- quick and auto replies ----------------------------------------------------------------

	private static JsonElement quickReplyAdd(Request r) {
		String content = r.param("content").trim();
		if (content.isEmpty())
			return fail(1, "内容不能为空");
		String id = r.store().newId();
		r.account.quickReplies.put(id, content);
		return ok(obj("reply_id", id));
	}

	private static JsonElement quickReplyUpdate(Request r) {
		String id = r.param("reply_id");
		String content = r.param("content").trim();
		if (!r.account.quickReplies.containsKey(id))
			return fail(1, "快捷回复不存在");
		if (content.isEmpty())
			return fail(1, "内容不能为空");
		r.account.quickReplies.put(id, content);
		return ok(obj("reply_id", id));
	}

	private static JsonElement quickReplyDelete(Request r) {
		if (r.account.quickReplies.remove(r.param("reply_id")) == null)
			return fail(1, "快捷回复不存在");
		return ok();
	}

	private static JsonElement autoReplies(Request r) {
		JsonArray list = new JsonArray();
		for (AutoReply a : State.of(r.store()).autoRepliesOf(r.account.id).values())
			list.add(obj("reply_id", a.id, "time_range", a.timeRange, "content", a.content, "activate", a.activate));
		return ok(obj("autoreply_list", list));
	}

	/** content, time_range ("HH:mm-HH:mm"), activate (0/1), and reply_id when it is an update. */
	private static JsonElement autoReplySave(Request r) {
		Map<String, AutoReply> replies = State.of(r.store()).autoRepliesOf(r.account.id);
		String content = r.param("content").trim();
		if (content.isEmpty())
			return fail(1, "回复内容不能为空！");
		if (!r.param("time_range").matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}"))
			return fail(1, "请选择生效时间");
		AutoReply a;
		if (r.path.endsWith("_update")) {
			a = replies.get(r.param("reply_id"));
			if (a == null)
				return fail(1, "自动回复不存在");
		} else {
			a = new AutoReply();
			a.id = r.store().newId();
			replies.put(a.id, a);
		}
		a.content = content;
		a.timeRange = r.param("time_range");
		a.activate = "1".equals(r.param("activate")) ? 1 : 0;
		JsonObject reply = ShopApi.commonOk("保存成功");
		reply.add("data", obj("reply_id", a.id));
		return reply;
	}

	private static JsonElement autoReplyDelete(Request r) {
		if (State.of(r.store()).autoRepliesOf(r.account.id).remove(r.param("reply_id")) == null)
			return fail(1, "自动回复不存在");
		return ShopApi.commonOk("删除成功");
	}

	// ---- settings, mute, report ----------------------------------------------------------------

	/** switch, sound, vibrate (0/1): read back by im/settings. */
	private static JsonElement messageTipSetting(Request r) {
		Store.Account a = r.account;
		a.tipSwitch = r.intParam("switch", a.tipSwitch);
		a.tipSound = r.intParam("sound", a.tipSound);
		a.tipVibrate = r.intParam("vibrate", a.tipVibrate);
		return ok();
	}

	/** switch, begin_time, end_time (HH:mm), time_zone: read back by im/settings. */
	private static JsonElement noDisturbSetting(Request r) {
		Store.Account a = r.account;
		a.noDisturb = r.intParam("switch", a.noDisturb);
		a.noDisturbBegin = r.param("begin_time", a.noDisturbBegin);
		a.noDisturbEnd = r.param("end_time", a.noDisturbEnd);
		return ok();
	}

	/** group_id (IM or shop group id), msg_mode ("0" = normal, else muted): kept for im/open_group_get_allfree. */
	private static JsonElement setGroupFree(Request r) {
		Store.Group g = ShopApi.findGroup(r.store(), r.param("group_id"));
		if (g == null || !g.memberAccountIds.contains(r.account.id))
			return fail(1, "群聊不存在或你不在群内");
		String mode = r.param("msg_mode", "0");
		if ("0".equals(mode))
			r.account.mutedGroups.remove(g.imId);
		else
			r.account.mutedGroups.put(g.imId, mode);
		return ok(obj("type", 0, "datas", List.of(obj("group_id", g.imId, "higo_group_id", g.higoId, "msg_mode", mode))));
	}

	/** reason, reported (mls id), msg_id. */
	private static JsonElement report(Request r) {
		Map<String, String> entry = new LinkedHashMap<>();
		entry.put("from", r.account.id);
		entry.put("reason", r.param("reason"));
		entry.put("reported", r.param("reported"));
		entry.put("msg_id", r.param("msg_id"));
		State.of(r.store()).reports.add(entry);
		return ok();
	}

	// ---- look-ups of the chat screens ----------------------------------------------------------

	/** group_id (shop group id, or IM group id) -> GroupChatResponse; data.id is the IM group to chat in. */
	private static JsonElement groupDetail(Request r) {
		Store.Group g = ShopApi.findGroup(r.store(), r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		return ok(ShopApi.groupChatJson(r.server(), g));
	}

	/** fid (account id) -> ChatResponse {group_id, nick_name, avatar, group_type} of that person. */
	private static JsonElement privateChatInfo(Request r) {
		Store store = r.store();
		Store.Account peer = store.accounts.get(r.param("fid"));
		if (peer == null)
			peer = store.accountByMls(r.param("fid"));
		if (peer == null)
			return fail(1, "用户不存在");
		// A buyer has no group: the chat is with the shop's own group (the seller's, whose goods it sends).
		Store.Group g = store.groupOfShop(peer.shopId.isEmpty() ? r.account.shopId : peer.shopId);
		return ok(obj("group_id", g == null ? "" : g.higoId, "nick_name", peer.nickName, "avatar",
				r.server().imageUrl(peer.avatarImageId), "group_type", g == null ? "" : g.type, "account_id", peer.id,
				"mls_user_id", peer.mlsId));
	}

	/** Type codes of the chat UI (SearchFriendItemView switches on them). */
	private static final Map<String, Integer> UI_TYPES = Map.of("text", 1, "higo_img", 2, "higo_goods", 11,
			"higo_goodstag", 8, "higo_order", 9, "higo_coupon", 18, "higo_share", 15, "higo_ingroup", 13, "higo_buy", 16,
			"higo_life", 19);

	/**
	 * nick_name: the caller's private chats whose peer's name or a text in them contains it, one
	 * entry per chat with its newest message (ui.my_message.model.ChatMessage: user_from, user_to
	 * {account_id, name, avatar}, type, data {text}).
	 */
	private static JsonElement searchMessages(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		String me = r.account.mlsId;
		String word = r.param("nick_name").trim();
		Map<String, Store.Message> hits = new LinkedHashMap<>();
		if (!word.isEmpty())
			for (Store.Message m : store.messages) {
				if (m.isGroup())
					continue;
				String peerId = me.equals(m.chatfrom) ? m.chatto : me.equals(m.chatto) ? m.chatfrom : null;
				Store.Account peer = peerId == null ? null : store.accountByMls(peerId);
				if (peer == null)
					continue;
				if (peer.nickName.contains(word) || ("text".equals(m.type) && m.msg.contains(word)) || hits.containsKey(peerId))
					hits.put(peerId, m);
			}
		JsonArray list = new JsonArray();
		for (Store.Message m : hits.values()) {
			JsonObject from = userBrief(s, store.accountByMls(m.chatfrom));
			JsonObject to = userBrief(s, store.accountByMls(m.chatto));
			JsonObject item = StandInServer.messageJson(m);
			item.addProperty("type", UI_TYPES.getOrDefault(m.type, 1));
			item.add("data", obj("text", m.msg));
			item.add("user_from", from);
			item.add("user_to", to);
			list.add(item);
		}
		return ok(obj("privatemsgList", list));
	}

	private static JsonObject userBrief(StandInServer s, Store.Account a) {
		if (a == null)
			return obj("account_id", "", "name", "", "nick_name", "", "avatar", "");
		return obj("account_id", a.id, "mls_user_id", a.mlsId, "name", a.nickName, "nick_name", a.nickName, "avatar",
				s.imageUrl(a.avatarImageId));
	}

	/** mls_user_ids (comma separated) -> UserMapResponse {map[{mls_user_id, higo_account_id, ...}]}. */
	private static JsonElement usersByMlsIds(Request r) {
		JsonArray map = new JsonArray();
		for (String id : r.param("mls_user_ids").split(",")) {
			Store.Account a = r.store().accountByMls(id.trim());
			if (a != null)
				map.add(obj("mls_user_id", a.mlsId, "higo_account_id", a.id, "nick_name", a.nickName, "avatar",
						r.server().imageUrl(a.avatarImageId), "vip_level", a.vipLevel));
		}
		return ok(obj("map", map));
	}

	/** account_ids or mls_user_ids -> AccountMapResponse {map[{account_id, mls_user_id, ..., group_id, higo_group_id}]}. */
	private static JsonElement usersByIds(Request r) {
		Store store = r.store();
		List<Store.Account> found = new ArrayList<>();
		for (String id : r.param("account_ids").split(","))
			if (store.accounts.containsKey(id.trim()))
				found.add(store.accounts.get(id.trim()));
		for (String id : r.param("mls_user_ids").split(","))
			if (!id.trim().isEmpty() && store.accountByMls(id.trim()) != null)
				found.add(store.accountByMls(id.trim()));
		JsonArray map = new JsonArray();
		for (Store.Account a : found) {
			Store.Group g = store.groupOfShop(a.shopId);
			map.add(obj("account_id", a.id, "mls_user_id", a.mlsId, "nick_name", a.nickName, "avatar",
					r.server().imageUrl(a.avatarImageId), "shop_id", a.shopId, "vip_level", a.vipLevel, "group_id",
					g == null ? "" : g.imId, "higo_group_id", g == null ? "" : g.higoId));
		}
		return ok(obj("map", map));
	}

	// ---- group notices and push status ---------------------------------------------------------

	/** group_id -> NoticeResponse {list}: the group's notices that have not ended, newest first. */
	private static JsonElement groupNotices(Request r) {
		Store.Group g = ShopApi.findGroup(r.store(), r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		return ok(obj("list", noticeList(r.store(), g)));
	}

	private static JsonArray noticeList(Store store, Store.Group g) {
		long now = Store.now();
		JsonArray list = new JsonArray();
		List<GroupNotice> notices = new ArrayList<>(State.of(store).noticesOf(g.imId));
		notices.sort((a, b) -> Long.compare(b.start, a.start));
		for (GroupNotice n : notices)
			if (n.end > now)
				list.add(obj("content_id", n.id, "content", n.content, "type", n.type, "start_time", String.valueOf(n.start),
						"end_time", String.valueOf(n.end)));
		return list;
	}

	/** group_id, content, start_time, end_time (seconds): only the group's owner. */
	private static JsonElement createGroupNotice(Request r) {
		Store.Group g = ShopApi.ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "只有群主可以发布群公告");
		String content = r.param("content").trim();
		long start, end;
		try {
			start = Long.parseLong(r.param("start_time").trim());
			end = Long.parseLong(r.param("end_time").trim());
		} catch (NumberFormatException e) {
			return fail(1, "请选择公告时间");
		}
		if (content.isEmpty())
			return fail(1, "公告内容不能为空");
		if (start >= end)
			return fail(1, "结束时间必须晚于开始时间");
		GroupNotice n = new GroupNotice();
		n.id = r.store().newId();
		n.content = content;
		n.start = start;
		n.end = end;
		State.of(r.store()).noticesOf(g.imId).add(n);
		return withMessage(ok(obj("list", noticeList(r.store(), g))), "发布成功");
	}

	private static JsonElement deleteGroupNotice(Request r) {
		Store.Group g = ShopApi.ownGroup(r, r.param("group_id"));
		if (g == null)
			return fail(1, "只有群主可以删除群公告");
		if (!State.of(r.store()).noticesOf(g.imId).removeIf(n -> n.id.equals(r.param("notice_id"))))
			return fail(1, "公告不存在");
		return withMessage(ok(obj("list", noticeList(r.store(), g))), "删除成功");
	}

	/** group_id -> {msg_mode}: "0" pushes, "1" muted (the same mute as im/open_group_set_free). */
	private static JsonElement pushStatus(Request r) {
		Store.Group g = ShopApi.findGroup(r.store(), r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		return ok(obj("msg_mode", r.account.mutedGroups.containsKey(g.imId) ? "1" : "0"));
	}

	private static JsonElement setPushStatus(Request r) {
		Store.Group g = ShopApi.findGroup(r.store(), r.param("group_id"));
		if (g == null)
			return fail(1, "群圈不存在");
		if ("0".equals(r.param("msg_mode", "0")))
			r.account.mutedGroups.remove(g.imId);
		else
			r.account.mutedGroups.put(g.imId, "1");
		return ok();
	}

	// ---- chat cards ----------------------------------------------------------------------------

	/** image_id -> ImageListResponse {data: [image]}. */
	private static JsonElement imageDetail(Request r) {
		String id = r.param("image_id");
		if (!r.store().images.containsKey(id))
			return fail(1, "图片不存在");
		return ok(StandInServer.arr(List.of(ShopApi.imageJson(r.server(), id))));
	}

	/**
	 * goods_id -> im.model.GoodsListResponse {data: [{goods_name, goods_image, goods_repertory,
	 * goods_recommend, goods_price}]} (with the other goods keys too).
	 */
	private static JsonElement goodsSimpleDetail(Request r) {
		Store.Goods g = r.store().goods.get(r.param("goods_id"));
		if (g == null)
			return fail(1, "商品不存在");
		JsonObject item = ShopApi.goodsJson(r.server(), g, r.account);
		item.addProperty("goods_image", r.server().imageUrl(g.mainImageId));
		item.addProperty("goods_repertory", String.valueOf(g.stock));
		item.addProperty("goods_recommend", g.desc);
		item.addProperty("goods_price", g.priceCny);
		return ok(StandInServer.arr(List.of(item)));
	}

	/** Text of the order states (Store.Order.status). */
	static String orderStatusText(String status) {
		switch (status) {
		case "1":
			return "待付款";
		case "2":
			return "待发货";
		case "3":
			return "申请取消";
		case "5":
			return "已发货";
		case "6":
			return "已完成";
		default:
			return "已关闭";
		}
	}

	/**
	 * order_id -> OrderResponse {order_ctime, order_num (the quantity, shown as the count), avatar
	 * (the goods picture), order_status (text)}: an order of the caller's shop or its own.
	 */
	private static JsonElement orderDetail(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Order o = store.orders.get(r.param("order_id"));
		if (o == null)
			for (Store.Order candidate : store.orders.values())
				if (candidate.sn.equals(r.param("order_id")))
					o = candidate;
		if (o == null || !(o.shopId.equals(r.account.shopId) || o.buyerAccountId.equals(r.account.id)))
			return fail(1, "订单不存在");
		Store.Goods g = store.goods.get(o.goodsId);
		return ok(obj("order_id", o.id, "order_sn", o.sn, "order_ctime", String.valueOf(o.ctime), "order_num",
				String.valueOf(o.quantity), "avatar", g == null ? "" : s.imageUrl(g.mainImageId), "order_status",
				orderStatusText(o.status), "order_status_code", o.status, "order_price", o.amount, "order_desc",
				g == null ? "" : g.name + " ×" + o.quantity));
	}

	/** batch_id -> CouponResponse {batch_id, coupon_name, show_desc, coupon_title, coupon_desc, start_date, end_date, face_value}. */
	private static JsonElement couponDetail(Request r) {
		Coupon c = State.of(r.store()).coupons.get(r.param("batch_id"));
		if (c == null)
			return fail(1, "优惠券不存在");
		return ok(obj("batch_id", c.batchId, "shop_id", c.shopId, "coupon_name", c.name, "show_desc", c.title,
				"coupon_title", c.title, "coupon_desc", c.desc, "start_date", String.valueOf(c.start), "end_date",
				String.valueOf(c.end), "face_value", c.faceValue));
	}

	/**
	 * couponList4Pub (p, size): the caller's shop's public coupons still valid; couponList4Pri
	 * (account_id, p, size): those oriented to that buyer (CouponListResponse, dates in seconds).
	 */
	private static JsonElement couponList(Request r, String accountId) {
		if (r.path.endsWith("4Pri") && r.store().accounts.get(accountId) == null)
			return fail(1, "用户不存在");
		List<Coupon> list = new ArrayList<>();
		for (Coupon c : State.of(r.store()).coupons.values())
			if (c.shopId.equals(r.account.shopId) && c.forAccountId.equals(accountId) && c.end > Store.now())
				list.add(c);
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 20));
		JsonArray items = new JsonArray();
		for (Coupon c : ShopApi.page(list, p, size))
			items.add(obj("batch_id", c.batchId, "coupon_name", c.name, "coupon_desc", c.desc, "show_desc",
					"有效期至 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.end * 1000)), "face_value",
					String.valueOf(c.faceValue), "start_date", String.valueOf(c.start), "end_date", String.valueOf(c.end),
					"remark", ""));
		return ok(obj("list", items, "total", list.size(), "size", size, "p", p));
	}

	/** show_id -> ShareGoodsResponse {data: [{share_id, goods_id, goods_name, content, share_pic, goods_pic, goods_desc}]}. */
	private static JsonElement showDetail(Request r) {
		StandInServer s = r.server();
		Show show = State.of(s.store()).shows.get(r.param("show_id"));
		Store.Goods g = show == null ? null : s.store().goods.get(show.goodsId);
		if (g == null)
			return fail(1, "晒单不存在");
		String pic = s.imageUrl(g.mainImageId);
		return ok(StandInServer.arr(List.of(obj("share_id", show.id, "goods_id", g.id, "goods_name", g.name, "content", show.content,
				"share_pic", pic, "goods_pic", pic, "goods_desc", g.desc))));
	}

	// ---- gifts, goods picker -------------------------------------------------------------------

	/** {has, status}: "1" while a gift of the caller's shop has not expired, else "0". */
	private static JsonElement welfareCheck(Request r) {
		boolean running = false;
		long now = Store.now();
		for (Welfare w : State.of(r.store()).welfares.getOrDefault(r.account.shopId, List.of()))
			running |= w.expire > now;
		String has = running ? "1" : "0";
		return ok(obj("has", has, "status", has));
	}

	/** welfare_title, image_ids, welfare_desc, winning_rate, numbers, welfare_expire_time (seconds, or days from now when small). */
	private static JsonElement welfareCreate(Request r) {
		if (r.store().shopOf(r.account) == null)
			return fail(1, "您还没有店铺");
		String title = r.param("welfare_title").trim();
		if (title.isEmpty())
			return fail(1, "请填写福利标题");
		long now = Store.now();
		long expire;
		try {
			expire = Long.parseLong(r.param("welfare_expire_time").trim());
		} catch (NumberFormatException e) {
			expire = 1;
		}
		if (expire < 1000000000L)
			expire = now + Math.max(1, expire) * 86400;
		for (Welfare w : State.of(r.store()).welfares.getOrDefault(r.account.shopId, List.of()))
			if (w.expire > now)
				return fail(1, "同一时间只能有一个福利进行中");
		Welfare w = new Welfare();
		w.id = r.store().newId();
		w.title = title;
		w.desc = r.param("welfare_desc");
		w.imageIds = r.param("image_ids");
		w.winningRate = r.param("winning_rate");
		w.numbers = r.param("numbers");
		w.expire = expire;
		State.of(r.store()).welfares.computeIfAbsent(r.account.shopId, k -> new ArrayList<>()).add(w);
		JsonObject reply = ok();
		reply.add("data", obj("welfare_id", w.id));
		return reply;
	}

	/** key_word or keyword, p, size -> GoodListResponse {list, total}: the caller's goods on sale matching the word. */
	private static JsonElement pickerGoods(Request r) {
		StandInServer s = r.server();
		String word = r.param("key_word", r.param("keyword")).trim();
		List<Store.Goods> matching = new ArrayList<>();
		for (Store.Goods g : ShopApi.shopGoods(s.store(), r.account.shopId, true))
			if (word.isEmpty() || g.name.contains(word) || g.brandName.contains(word))
				matching.add(g);
		JsonArray list = new JsonArray();
		for (Store.Goods g : ShopApi.page(matching, r.intParam("p", 1), r.intParam("size", 10)))
			list.add(ShopApi.goodsJson(s, g, r.account));
		return ok(obj("list", list, "total", matching.size(), "p", r.intParam("p", 1), "size", r.intParam("size", 10)));
	}
}
