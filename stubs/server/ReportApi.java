// stubs/: the stand-in for the app's servers (see StandInServer) - platform events (goods registration).
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Platform events: the event list and detail, the shop's goods to pick from (each
 * flagged have_been_flag once registered into the event) and registering goods at an event price
 * (event/create_reportevent_shop_goods). Events are the Store's; registrations are kept in
 * {@link State} and wait for review (status "0") since nobody reviews here.
 */
final class ReportApi {

	private ReportApi() {
	}

	static final class Entry {
		String shopId, goodsId, skuId, price, status = "0", rejectReason = "";
		long ctime;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** event id -> registered goods (all shops). */
		final Map<String, List<Entry>> entries = new LinkedHashMap<>();
		/** event id -> its banner image id. */
		final Map<String, String> banners = new LinkedHashMap<>();
		/** event id -> the most goods one shop may enter (event_number). */
		final Map<String, Integer> maxGoods = new LinkedHashMap<>();

		State(Store store) {
			for (Store.ReportEvent e : store.reportEvents.values()) {
				banners.put(e.id, store.addImage(Store.png(0xE7, 0x4C, 0x3C), "image/png", "event.png").id);
				maxGoods.put(e.id, 2);
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		List<Entry> entriesOf(String eventId) {
			return entries.computeIfAbsent(eventId, k -> new ArrayList<>());
		}
	}

	static void register(StandInServer s) {
		State.of(s.store());
		s.route("event/get_reportevent_list", ReportApi::events);
		s.route("event/get_reportevent_info", ReportApi::eventInfo);
		s.route("event/get_reportevent_shop_goods", ReportApi::shopGoods);
		s.route("event/create_reportevent_shop_goods", ReportApi::registerGoods);
	}

	/** The event runs from two days after registration closes, for a week. */
	private static long eventStart(Store.ReportEvent e) {
		return e.registrationEnd + 2 * 86400;
	}

	private static boolean registrationOpen(Store.ReportEvent e) {
		long now = Store.now();
		return e.registrationStart <= now && now < e.registrationEnd;
	}

	private static String eligibility(Store.ReportEvent e, Store.Shop shop) {
		if (shop == null)
			return "开店后才能报名";
		long now = Store.now();
		if (now < e.registrationStart)
			return "报名尚未开始";
		if (now >= e.registrationEnd)
			return "报名已结束";
		return "1".equals(shop.status) ? "您符合报名条件" : "店铺暂停营业中，不能报名";
	}

	/** p -> ReportEventResponse2 {total, p, size, list}, newest first. */
	private static JsonElement events(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.Shop shop = store.shopOf(r.account);
		List<Store.ReportEvent> events = new ArrayList<>(store.reportEvents.values());
		events.sort((a, b) -> Long.compare(b.registrationStart, a.registrationStart));
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 10));
		JsonArray list = new JsonArray();
		for (Store.ReportEvent e : ShopApi.page(events, p, size))
			list.add(obj("report_event_id", e.id, "report_event_title", e.title, "eligibility_status_message",
					eligibility(e, shop), "registration_starttime", String.valueOf(e.registrationStart),
					"registration_endtime", String.valueOf(e.registrationEnd), "imageModel",
					obj("image_original", s.imageUrl(State.of(store).banners.get(e.id)))));
		return ok(obj("total", events.size(), "p", p, "size", size, "list", list));
	}

	/** The daily price of a registered SKU: its own sale price, else the goods' price. */
	private static String dailyPrice(Store store, Store.Goods g, String skuId) {
		for (GoodsApi.Sku sku : GoodsApi.State.of(store).extra(g).skus)
			if (sku.id.equals(skuId))
				return sku.salePrice;
		return g.priceCny;
	}

	/** report_event_id -> ReportEventResponse {reportEventInfo, report_event_goods_list (the caller's shop's)}. */
	private static JsonElement eventInfo(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.ReportEvent e = store.reportEvents.get(r.param("report_event_id"));
		if (e == null)
			return fail(1, "活动不存在");
		Store.Shop shop = store.shopOf(r.account);
		boolean allowed = shop != null && registrationOpen(e) && "1".equals(shop.status);
		JsonArray goods = new JsonArray();
		for (Entry entry : State.of(store).entriesOf(e.id)) {
			if (shop == null || !entry.shopId.equals(shop.id))
				continue;
			Store.Goods g = store.goods.get(entry.goodsId);
			if (g == null)
				continue;
			goods.add(obj("goods_id", g.id, "sku_id", entry.skuId, "goods_name", g.name, "main_image",
					obj("image_original", s.imageUrl(g.mainImageId)), "sku_final_price", dailyPrice(store, g, entry.skuId),
					"report_event_goods_price", entry.price, "status", entry.status, "reject_reason", entry.rejectReason));
		}
		JsonObject info = obj("report_event_id", e.id, "admin_account_id", "", "allow_registration", allowed ? 1 : 0,
				"allow_registration_message", allowed ? "" : eligibility(e, shop), "event_number",
				String.valueOf(State.of(store).maxGoods.getOrDefault(e.id, 0)),
				"report_event_title", e.title, "report_event_desc", e.desc, "reporting_conditions",
				"店铺正常营业，商品有库存，活动价不高于日常售价", "registration_starttime", String.valueOf(e.registrationStart),
				"registration_endtime", String.valueOf(e.registrationEnd), "report_event_start",
				String.valueOf(eventStart(e)), "report_event_end", String.valueOf(eventStart(e) + 7 * 86400), "imageModel",
				obj("image_original", s.imageUrl(State.of(store).banners.get(e.id))), "eligibility_status_message",
				eligibility(e, shop));
		return ok(obj("reportEventInfo", info, "report_event_goods_list", goods));
	}

	/**
	 * report_event_id, key_word or keyword, p, size -> ReportGoodsResponse {total, goods_list}: the
	 * caller's goods on sale, each with its own SKUs (goods_sku: colour and size as the SKU names
	 * them) and have_been_flag 1 when already registered.
	 */
	private static JsonElement shopGoods(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		Store.ReportEvent e = store.reportEvents.get(r.param("report_event_id"));
		if (e == null)
			return fail(1, "活动不存在");
		String word = r.param("key_word", r.param("keyword")).trim();
		List<Store.Goods> matching = new ArrayList<>();
		for (Store.Goods g : ShopApi.shopGoods(store, r.account.shopId, true))
			if (word.isEmpty() || g.name.contains(word) || g.brandName.contains(word))
				matching.add(g);
		List<Entry> entries = State.of(store).entriesOf(e.id);
		JsonArray list = new JsonArray();
		for (Store.Goods g : ShopApi.page(matching, r.intParam("p", 1), r.intParam("size", 10))) {
			boolean registered = false;
			for (Entry entry : entries)
				registered |= entry.goodsId.equals(g.id);
			JsonObject item = ShopApi.goodsJson(s, g, r.account);
			item.addProperty("have_been_flag", registered ? 1 : 0);
			JsonArray skus = new JsonArray();
			for (GoodsApi.Sku sku : GoodsApi.State.of(store).extra(g).skus) {
				List<String[]> pairs = GoodsApi.skuPairs(sku.propsStr);
				skus.add(obj("goods_id", g.id, "sku_id", sku.id, "sku_final_price", sku.salePrice, "color_name",
						pairs.isEmpty() ? "" : pairs.get(0)[1], "size_name", pairs.size() < 2 ? "" : pairs.get(1)[1]));
			}
			item.add("goods_sku", skus);
			list.add(item);
		}
		return ok(obj("total", matching.size(), "goods_list", list));
	}

	/**
	 * report_event_id, goods_list (a JSON array [{goods_id, sku_id, report_event_goods_price}],
	 * URL-encoded once more by the app): the caller's goods registered at those prices, waiting
	 * for review.
	 */
	private static JsonElement registerGoods(Request r) {
		Store store = r.store();
		Store.ReportEvent e = store.reportEvents.get(r.param("report_event_id"));
		Store.Shop shop = store.shopOf(r.account);
		if (e == null)
			return fail(1, "活动不存在");
		if (shop == null || !registrationOpen(e) || !"1".equals(shop.status))
			return fail(1, eligibility(e, shop));
		String text = r.param("goods_list").trim();
		if (!text.startsWith("["))
			text = URLDecoder.decode(text, StandardCharsets.UTF_8);
		JsonArray items;
		try {
			items = JsonParser.parseString(text).getAsJsonArray();
		} catch (RuntimeException ex) {
			return fail(1, "提报商品格式不对");
		}
		if (items.size() == 0)
			return fail(1, "请选择要提报的商品");
		List<Entry> added = new ArrayList<>();
		for (JsonElement item : items) {
			JsonObject o = item.getAsJsonObject();
			String goodsId = o.has("goods_id") ? o.get("goods_id").getAsString() : "";
			Store.Goods g = store.goods.get(goodsId);
			if (g == null || !g.shopId.equals(shop.id))
				return fail(1, "商品不存在：" + goodsId);
			String price = o.has("report_event_goods_price") ? o.get("report_event_goods_price").getAsString().trim() : "";
			try {
				if (Double.parseDouble(price) <= 0)
					throw new NumberFormatException();
			} catch (NumberFormatException ex) {
				return fail(1, "请填写正确的活动价：" + g.name);
			}
			String skuId = o.has("sku_id") ? o.get("sku_id").getAsString() : "";
			boolean own = false;
			for (GoodsApi.Sku sku : GoodsApi.State.of(store).extra(g).skus)
				own |= sku.id.equals(skuId);
			if (!own)
				return fail(1, "商品规格不存在：" + g.name);
			Entry entry = new Entry();
			entry.shopId = shop.id;
			entry.goodsId = g.id;
			entry.skuId = skuId;
			entry.price = price;
			entry.ctime = Store.now();
			added.add(entry);
		}
		List<Entry> entries = State.of(store).entriesOf(e.id);
		Set<String> goodsIds = new LinkedHashSet<>();
		for (Entry entry : entries)
			if (entry.shopId.equals(shop.id))
				goodsIds.add(entry.goodsId);
		for (Entry entry : added)
			goodsIds.add(entry.goodsId);
		int max = State.of(store).maxGoods.getOrDefault(e.id, 0);
		if (max > 0 && goodsIds.size() > max)
			return fail(1, "最多提报" + max + "件商品");
		for (Entry entry : added) {
			entries.removeIf(old -> old.goodsId.equals(entry.goodsId) && old.skuId.equals(entry.skuId));
			entries.add(entry);
		}
		return ShopApi.commonOk("提报成功，请等待审核");
	}
}
