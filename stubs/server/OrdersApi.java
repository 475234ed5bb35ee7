// stubs/: the stand-in for the app's servers (see StandInServer) - the order endpoints.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The seller's orders: the order tabs and their counts (order/get_list by status,
 * get_cancel_list, get_list_forim, order/search, orderStatusNumber), the order page and its
 * actions (prepare, ship, delay receipt, change freight, ask for the buyer's ID, seller remark,
 * add or correct a logistics segment), the buyer's cancel requests, refunds and returns
 * (refund_biz/*), the official logistics authorization and e-mail, the express companies and the
 * freight templates.
 * <p>
 * An order is the Store's record: its status is the tab the app asks for (1 unpaid, 2 paid / to
 * ship, 5 shipped, 3 cancel asked, 6 received, 20 closed, 21 cancelled), so the start flow's
 * counts follow. What the Store has no place for (prepared, freight, remarks, the express
 * packages, refunds, templates, the logistics authorization) is kept in {@link State}.
 */
final class OrdersApi {

	static final int REFUSED = 20002;

	/** express_type of sendNew: other company, official logistics, flight (self), bonded area. */
	static final String EXPRESS_OTHER = "101", EXPRESS_OFFICIAL = "102", EXPRESS_FLIGHT = "103", EXPRESS_BONDED = "104";
	/** exp_company_id the official logistics ships under. */
	static final String OFFICIAL_COMPANY = "258";

	/** Refund states as the after-sale screens read them (OrderStatusText). */
	static final int REFUND_PENDING = 0, REFUND_AWAIT_RETURN = 1, REFUND_DONE = 6, REFUND_REFUSED = 7;
	/** refund_type: 0 refund only, 1 return and refund. */
	static final int REFUND_ONLY = 0, REFUND_RETURN = 1;

	private OrdersApi() {
	}

	// ---- state --------------------------------------------------------------------------------

	/** One logistics segment of an order's package. */
	static final class Segment {
		String id, companyId = "", company = "", number = "", flightNo = "", flightDate = "";
		long sendTime;
		/** {time (seconds), message}, newest first. */
		final List<String[]> tracking = new ArrayList<>();
	}

	static final class OrderExtra {
		/** refunded: closed (status 20) by an approved refund. */
		boolean prepared, delayed, refunded;
		String freight = "0.00", buyerRemark = "", shopRemark = "", zipcode = "200030", expressType = "";
		String packageId = "", cancelReason = "", cancelResult = "", stockCode = "", transportId = "601";
		/** 0 nothing asked, 1 asked the buyer for the ID card, 2 the buyer gave it. */
		int identityFlag;
		long shippedAt;
		final List<Segment> segments = new ArrayList<>();
	}

	static final class Progress {
		String accountType, accountId, title;
		long time;
		final List<String> content = new ArrayList<>();
	}

	static final class Refund {
		String id, orderId, amount, reason, refuseReason = "";
		int type, state;
		long ctime;
		final List<Progress> progress = new ArrayList<>();
	}

	/** A freight template (order/GetTransportAll, transport/TransportList). */
	static final class Template {
		String id, title, type, snum, sprice, xnum, xprice, postDate, arriveDate;
		boolean isDefault, free;
		long mtime;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		final Map<String, OrderExtra> extras = new LinkedHashMap<>();
		final Map<String, Refund> refunds = new LinkedHashMap<>();
		/** shop id -> freight templates. */
		final Map<String, List<Template>> templates = new LinkedHashMap<>();
		/** shop id -> the official logistics authorization e-mail ("" = not authorized). */
		final Map<String, String> officialEmail = new LinkedHashMap<>();

		State(Store store) {
			long now = Store.now(), day = 86400;
			Store.Account buyer = null;
			for (Store.Account a : store.accounts.values())
				if (a.shopId.isEmpty())
					buyer = a;
			boolean preparedOne = false;
			for (Store.Order o : store.orders.values()) {
				OrderExtra x = extra(o);
				x.freight = "10.00";
				if ("2".equals(o.status)) {
					x.prepared = preparedOne;
					preparedOne = true;
				}
				if ("3".equals(o.status)) {
					x.cancelReason = "买错了，想换一个规格";
					x.buyerRemark = "麻烦尽快处理";
				}
				if ("5".equals(o.status) || "6".equals(o.status)) {
					x.expressType = EXPRESS_OTHER;
					x.packageId = store.newId();
					x.shippedAt = o.payTime + day;
					Segment seg = new Segment();
					seg.id = store.newId();
					seg.companyId = "1";
					seg.company = "顺丰速运";
					seg.number = "SF" + (1000000000L + Long.parseLong(o.id));
					seg.sendTime = x.shippedAt;
					seg.tracking.add(new String[] { String.valueOf(x.shippedAt + 3600), "快件已由顺丰速运揽收" });
					seg.tracking.add(0, new String[] { String.valueOf(x.shippedAt + day), "快件已到达上海转运中心" });
					if ("6".equals(o.status))
						seg.tracking.add(0, new String[] { String.valueOf(x.shippedAt + 2 * day), "快件已签收，签收人：本人" });
					x.segments.add(seg);
				}
			}
			// A refund on the shipped order and a return on the received one.
			for (Store.Order o : store.orders.values()) {
				if (!"5".equals(o.status) && !"6".equals(o.status))
					continue;
				Refund f = new Refund();
				f.id = store.newId();
				f.orderId = o.id;
				f.type = "5".equals(o.status) ? REFUND_ONLY : REFUND_RETURN;
				f.state = REFUND_PENDING;
				f.amount = o.amount;
				f.reason = f.type == REFUND_ONLY ? "商品在运输中破损" : "颜色和图片不一样，想退货";
				f.ctime = now - day / 2;
				Progress p = new Progress();
				p.accountType = "buyer";
				p.accountId = buyer == null ? o.buyerAccountId : buyer.id;
				p.time = f.ctime;
				p.title = f.type == REFUND_ONLY ? "买家申请仅退款" : "买家申请退货退款";
				p.content.add("退款金额：¥" + f.amount);
				p.content.add("退款原因：" + f.reason);
				f.progress.add(p);
				refunds.put(f.id, f);
			}
			for (Store.Shop shop : store.shops.values()) {
				List<Template> list = templatesOf(shop.id);
				String[][] seed = { { "601", "默认运费模板", "1", "1", "10.00", "1", "5.00", "2天", "7-15天", "1", "0" },
						{ "602", "满额包邮", "1", "1", "0.00", "1", "0.00", "3天", "7-15天", "0", "1" },
						{ "603", "EMS 按重量", "2", "1", "30", "1", "10.00", "2天", "5-10天", "0", "0" } };
				for (String[] t : seed) {
					Template m = new Template();
					m.id = t[0];
					m.title = t[1];
					m.type = t[2];
					m.snum = t[3];
					m.sprice = t[4];
					m.xnum = t[5];
					m.xprice = t[6];
					m.postDate = t[7];
					m.arriveDate = t[8];
					m.isDefault = "1".equals(t[9]);
					m.free = "1".equals(t[10]);
					m.mtime = shop.ctime;
					list.add(m);
				}
				officialEmail.put(shop.id, "");
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		OrderExtra extra(Store.Order o) {
			return extras.computeIfAbsent(o.id, k -> new OrderExtra());
		}

		List<Template> templatesOf(String shopId) {
			return templates.computeIfAbsent(shopId, k -> new ArrayList<>());
		}
	}

	/** Express companies by country (Express/Get_Logistics_List): country, {id, name}... */
	private static final Object[][] COMPANIES = {
			{ "中国", new String[][] { { "1", "顺丰速运" }, { "2", "圆通速递" }, { "3", "中通快递" }, { "4", "EMS" } } },
			{ "日本", new String[][] { { "11", "日本邮政" }, { "12", "佐川急便" }, { "13", "黑猫宅急便" } } },
			{ "韩国", new String[][] { { "21", "韩国邮政" }, { "22", "CJ大韩通运" } } } };
	private static final String[] REFUSE_REASONS = { "商品已发出，无法退款", "买家已签收且商品无质量问题", "退回商品影响二次销售",
			"买家未按约定退回商品" };

	static void register(StandInServer s) {
		State.of(s.store());
		// lists and counts
		s.route("order/get_list", OrdersApi::list);
		s.route("order/get_cancel_list", OrdersApi::cancelList);
		s.route("order/get_list_forim", OrdersApi::buyerList);
		s.route("order/search", OrdersApi::search);
		s.route("order/orderStatusNumber", OrdersApi::statusNumbers);
		// the order page
		s.route("order/get_detail", OrdersApi::detail);
		s.route("order/preparing", OrdersApi::prepare);
		s.route("order/sendNew", OrdersApi::send);
		s.route("order/orderReceiveDelay", OrdersApi::delayReceipt);
		s.route("order/ChangeFreight", OrdersApi::changeFreight);
		s.route("order/RequireIdentityCard", OrdersApi::requireIdentity);
		s.route("order/appendOrderItemRemark", OrdersApi::itemRemark);
		s.route("order_express/appendLogistics", OrdersApi::appendSegment);
		s.route("order_express/updateLogistics", OrdersApi::updateSegment);
		s.route("Express/Get_Logistics_List", OrdersApi::companies);
		// cancel requests, refunds and returns
		s.route("order/handle_cancel", OrdersApi::handleCancel);
		s.route("refund_biz/refundList", OrdersApi::refundList);
		s.route("refund_biz/uncompletedNumber", OrdersApi::refundCount);
		s.route("refund_biz/refundDetail", OrdersApi::refundDetail);
		s.route("refund_biz/refuseType", OrdersApi::refuseTypes);
		s.route("refund_biz/refundAudit", r -> audit(r, false));
		s.route("refund_biz/returnAudit", r -> audit(r, true));
		s.route("refund_biz/addressDefault", OrdersApi::defaultAddress);
		// official logistics, freight templates
		s.route("logistics/Get_logistics_list", OrdersApi::officialLogistics);
		s.route("account/authorize4third", OrdersApi::authorize);
		s.route("account/updateEmail", OrdersApi::updateEmail);
		s.route("order/GetTransportAll", OrdersApi::transportAll);
		s.route("transport/TransportList", OrdersApi::transportList);
	}

	// ---- lists ----------------------------------------------------------------------------------

	/** order/get_list (status, p, size): the shop's orders of one tab, newest first. */
	private static JsonElement list(Request r) {
		String status = r.param("status", "2");
		List<Store.Order> orders = new ArrayList<>();
		for (Store.Order o : r.store().ordersOf(r.account.shopId))
			if (status.equals(o.status))
				orders.add(o);
		return orderPage(r, orders);
	}

	/** order/get_cancel_list (p, size): the orders whose buyer asked to cancel, open ones first. */
	private static JsonElement cancelList(Request r) {
		State st = State.of(r.store());
		List<Store.Order> orders = new ArrayList<>();
		for (Store.Order o : r.store().ordersOf(r.account.shopId))
			if ("3".equals(o.status) || !st.extra(o).cancelResult.isEmpty())
				orders.add(o);
		orders.sort(Comparator.comparing((Store.Order o) -> !"3".equals(o.status)));
		return orderPage(r, orders, false);
	}

	/** order/get_list_forim (account_id, shop_id, p, size): one buyer's orders, from the chat. */
	private static JsonElement buyerList(Request r) {
		String buyer = r.param("account_id");
		List<Store.Order> orders = new ArrayList<>();
		for (Store.Order o : r.store().ordersOf(r.param("shop_id", r.account.shopId))) {
			Store.Account a = r.store().accounts.get(o.buyerAccountId);
			if (buyer.isEmpty() || buyer.equals(o.buyerAccountId) || (a != null && buyer.equals(a.mlsId)))
				orders.add(o);
		}
		return orderPage(r, orders);
	}

	/** order/search (search_key, p, size): by order id or number, buyer or receiver name, or goods name. */
	private static JsonElement search(Request r) {
		Store store = r.store();
		String key = r.param("search_key").trim().toLowerCase(Locale.ROOT);
		List<Store.Order> orders = new ArrayList<>();
		for (Store.Order o : store.ordersOf(r.account.shopId)) {
			Store.Account buyer = store.accounts.get(o.buyerAccountId);
			Store.Goods g = GoodsApi.goodsOf(store, o.goodsId);
			if (key.isEmpty() || o.id.equals(key) || o.sn.toLowerCase(Locale.ROOT).contains(key)
					|| o.receiverName.contains(key) || (buyer != null && buyer.nickName.contains(key))
					|| (g != null && g.name.toLowerCase(Locale.ROOT).contains(key)))
				orders.add(o);
		}
		return orderPage(r, orders);
	}

	private static JsonObject orderPage(Request r, List<Store.Order> orders) {
		return orderPage(r, orders, true);
	}

	private static JsonObject orderPage(Request r, List<Store.Order> orders, boolean newestFirst) {
		if (newestFirst)
			orders.sort(Comparator.comparingLong((Store.Order o) -> o.ctime).reversed());
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 10));
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * size; i < Math.min(orders.size(), p * size); i++)
			list.add(orderJson(r.server(), orders.get(i)));
		return ok(obj("list", list, "p", p, "size", size, "total", orders.size()));
	}

	/** order/orderStatusNumber: paid orders not prepared / prepared, and open cancel requests. */
	private static JsonElement statusNumbers(Request r) {
		State st = State.of(r.store());
		int pay = 0, stock = 0, cancel = 0;
		for (Store.Order o : r.store().ordersOf(r.account.shopId)) {
			if ("2".equals(o.status)) {
				if (st.extra(o).prepared)
					stock++;
				else
					pay++;
			} else if ("3".equals(o.status)) {
				cancel++;
			}
		}
		return ok(obj("order_pay_num", pay, "order_stock_num", stock, "order_cancel_num", cancel));
	}

	// ---- the order as the app reads it (OrderDataNewModel) -----------------------------------

	static String statusText(Store.Order o, OrderExtra x) {
		switch (o.status) {
		case "1":
			return "待付款";
		case "2":
			return x.prepared ? "备货中" : "待发货";
		case "5":
			return "已发货";
		case "3":
			return "买家申请取消";
		case "6":
			return "已收货";
		case "20":
			return x.refunded ? "已退款" : "已关闭";
		case "21":
			return "已取消";
		default:
			return "";
		}
	}

	static JsonObject orderJson(StandInServer s, Store.Order o) {
		Store store = s.store();
		State st = State.of(store);
		OrderExtra x = st.extra(o);
		Store.Goods g = GoodsApi.goodsOf(store, o.goodsId);
		GoodsApi.Sku sku = g == null ? null : GoodsApi.firstSku(store, g);
		Store.Account buyer = store.accounts.get(o.buyerAccountId);
		Store.Shop shop = store.shops.get(o.shopId);
		double goodsAmount = GoodsApi.parse(o.amount), freight = GoodsApi.parse(x.freight);
		String total = GoodsApi.money(goodsAmount + freight);
		String unit = o.quantity == 0 ? o.amount : GoodsApi.money(goodsAmount / o.quantity);

		JsonArray props = new JsonArray();
		if (sku != null)
			for (String[] pair : GoodsApi.skuPairs(sku.propsStr))
				props.add(obj("name", pair[0], "value", pair[1]));
		JsonObject line = obj("id", o.id + "01", "sku_id", sku == null ? "" : sku.id, "goods_id", o.goodsId,
				"goods_name", g == null ? "" : g.name, "brand_name", g == null ? "" : g.brandName, "shopping_quantity",
				o.quantity, "sku_final_price", unit, "sku_final_price_cny", unit, "sku_list_price", unit,
				"sku_list_price_cny", unit, "currency_unit", "CNY", "currency_unit_cny", "CNY", "currency_unit_symbol", "¥",
				"currency_unit_cny_symbol", "¥", "main_image", GoodsApi.image(s, g == null ? "" : g.mainImageId), "images",
				new JsonArray(), "sku_props_list", props, "color_name", sku == null ? "" : GoodsApi.skuText(sku.propsStr),
				"size_name", "", "art_no", sku == null ? "" : sku.artNo, "remark", x.buyerRemark, "shop_remark",
				x.shopRemark, "order_type", 0, "quality", "", "quality_unit", "件", "return_able", "0", "return_limited", "0",
				"returned", "0", "return_str", "");

		JsonArray logistics = new JsonArray();
		for (int i = 0; i < x.segments.size(); i++)
			logistics.add(segmentJson(x, x.segments.get(i), i + 1));
		JsonObject express = obj("receiver_name", o.receiverName, "receiver_mobile", o.receiverMobile,
				"receiver_zipcode", x.zipcode, "receiver_address", o.receiverAddress, "express_type", x.expressType,
				"path_name", pathName(x.expressType), "path_desc", "", "identity_card_number", "",
				"identity_card_update_flag", x.identityFlag, "logistics", logistics);

		Template t = null;
		for (Template m : st.templatesOf(o.shopId))
			if (m.id.equals(x.transportId))
				t = m;
		boolean shipped = "5".equals(o.status) || "6".equals(o.status);
		long settle = (x.shippedAt > 0 ? x.shippedAt : o.payTime) + (x.delayed ? 22 : 15) * 86400L;
		return obj("order_id", o.id, "order_sn", o.sn, "shop_id", o.shopId, "shop_account_id",
				shop == null ? "" : shop.accountId, "buyer_id", o.buyerAccountId, "order_status", o.status,
				"order_query_status", Integer.parseInt(o.status), "status_desc", statusText(o, x), "order_ctime",
				String.valueOf(o.ctime), "order_mtime", String.valueOf(Math.max(o.ctime, x.shippedAt)), "pay_order_time",
				o.payTime == 0 ? "" : String.valueOf(o.payTime), "total_amount", total, "order_amount", GoodsApi.money(goodsAmount),
				"payable_amount", total, "shipping_fee", freight, "express_fee", obj("express_fee", x.freight),
				"coupon_amount", "0.00", "shop_coupon_amount", "0.00", "tariff_amount", 0, "platform_commission",
				GoodsApi.money(goodsAmount * 0.05), "estimate_balance", shipped ? String.valueOf(settle) : "",
				"total_quality", String.valueOf(o.quantity), "total_quality_unit", "件", "order_remark", x.buyerRemark,
				"send_able", "2".equals(o.status) && x.prepared ? 1 : 0, "pending_able",
				"2".equals(o.status) && !x.prepared ? 1 : 0, "delay_able", "5".equals(o.status) && !x.delayed ? 1 : 0,
				"cancel_able", 0, "prompt_able", 0, "pay_able", "0", "trace_able", shipped ? "1" : "0", "go_able", "0",
				"canreturn", 0, "bonded_area_id", EXPRESS_BONDED.equals(x.expressType) ? "1" : "0", "bonded_area_name", "",
				"transport_id", x.transportId, "order_transport",
				t == null ? null
						: obj("id", t.id, "shop_id", o.shopId, "transport_title", t.title, "post_data", t.postDate,
								"arrive_date", t.arriveDate, "update_time", time(t.mtime)),
				"platform_logistics", obj("name", EXPRESS_OFFICIAL.equals(x.expressType) ? "斑马物流" : ""),
				"applied_activities", new JsonArray(), "skus", StandInServer.arr(List.of(line)), "buyer_info",
				obj("buyer_id", o.buyerAccountId, "name", buyer == null ? "" : buyer.nickName, "avatar",
						buyer == null ? "" : s.imageUrl(buyer.avatarImageId), "vip_level", buyer == null ? "0" : buyer.vipLevel,
						"jid", buyer == null ? "" : buyer.mlsId),
				"shop_info",
				shop == null ? null
						: obj("shop_id", shop.id, "shop_name", shop.name, "shop_logo", GoodsApi.image(s, shop.logoImageId),
								"shop_status", shop.status, "shop_desc", shop.desc, "shop_weixin", shop.weixin,
								"account_id", shop.accountId, "country_name", shop.countryName, "city_name", shop.cityName),
				"express", express, "express_info", new JsonArray(), "express_info_native", new JsonArray(), "express_id",
				x.segments.isEmpty() ? "" : x.segments.get(0).id);
	}

	private static JsonObject segmentJson(OrderExtra x, Segment seg, int number) {
		JsonArray tracking = new JsonArray();
		for (String[] t : seg.tracking)
			tracking.add(obj("tracking_time", t[0], "tracking_message", t[1]));
		return obj("logistics_id", seg.id, "package_id", x.packageId, "logistics_company_id", seg.companyId,
				"logistics_company", seg.company, "logistics_company_code", seg.companyId, "logistics_number", seg.number,
				"logistics_segment", String.valueOf(number), "flight_no", seg.flightNo, "flight_dep_date", seg.flightDate,
				"send_time", String.valueOf(seg.sendTime), "express_info", tracking);
	}

	private static String pathName(String expressType) {
		switch (expressType) {
		case EXPRESS_OTHER:
			return "快递发货";
		case EXPRESS_OFFICIAL:
			return "官方物流";
		case EXPRESS_FLIGHT:
			return "航班直送";
		case EXPRESS_BONDED:
			return "保税区发货";
		default:
			return "";
		}
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	// ---- the order page ----------------------------------------------------------------------

	private static Store.Order ownOrder(Request r) {
		Store.Order o = r.store().orders.get(r.param("order_id"));
		return o != null && o.shopId.equals(r.account.shopId) ? o : null;
	}

	/** order/get_detail (order_id). */
	private static JsonElement detail(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		return ok(orderJson(r.server(), o));
	}

	/** order/preparing (order_id): a paid order is being prepared; the ship button follows. */
	private static JsonElement prepare(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		OrderExtra x = State.of(r.store()).extra(o);
		if (!"2".equals(o.status) || x.prepared)
			return fail(REFUSED, "订单状态已变化，请刷新");
		x.prepared = true;
		return ok();
	}

	/**
	 * order/sendNew (order_id, express_type + exp_company_id/express_number, flight_no/
	 * flight_dep_date, or use_3rd_logistics/third_logistics_stock_code): a paid order moves to the
	 * shipped tab with its first logistics segment.
	 */
	private static JsonElement send(Request r) {
		Store store = r.store();
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		if (!"2".equals(o.status))
			return fail(REFUSED, "该订单当前不能发货");
		State st = State.of(store);
		String type = r.param("express_type", EXPRESS_OTHER);
		Segment seg = new Segment();
		seg.id = store.newId();
		seg.sendTime = Store.now();
		if (EXPRESS_FLIGHT.equals(type)) {
			seg.flightNo = r.param("flight_no").trim();
			seg.flightDate = r.param("flight_dep_date");
			if (seg.flightNo.isEmpty())
				return fail(REFUSED, "请填写航班号");
			seg.company = "航班 " + seg.flightNo;
			seg.tracking.add(new String[] { String.valueOf(seg.sendTime), "卖家已随航班 " + seg.flightNo + " 发货" });
		} else {
			if (EXPRESS_OFFICIAL.equals(type) && st.officialEmail.getOrDefault(o.shopId, "").isEmpty())
				return fail(REFUSED, "请先授权官方物流");
			seg.companyId = r.param("exp_company_id", EXPRESS_OFFICIAL.equals(type) ? OFFICIAL_COMPANY : "");
			seg.number = r.param("express_number").trim();
			seg.company = companyName(seg.companyId);
			if (seg.company == null)
				return fail(REFUSED, "请选择快递公司");
			if (seg.number.isEmpty())
				return fail(REFUSED, "请填写快递单号");
			seg.tracking.add(new String[] { String.valueOf(seg.sendTime), "卖家已发货，" + seg.company + " " + seg.number });
		}
		OrderExtra x = st.extra(o);
		x.expressType = type;
		x.stockCode = r.param("third_logistics_stock_code");
		x.packageId = store.newId();
		x.shippedAt = seg.sendTime;
		x.prepared = true;
		x.segments.clear();
		x.segments.add(seg);
		o.status = "5";
		return ok();
	}

	private static String companyName(String id) {
		if (OFFICIAL_COMPANY.equals(id))
			return "斑马物流";
		for (Object[] country : COMPANIES)
			for (String[] c : (String[][]) country[1])
				if (c[0].equals(id))
					return c[1];
		return null;
	}

	/** order/orderReceiveDelay (order_id): once per shipped order, the settlement moves a week. */
	private static JsonElement delayReceipt(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		OrderExtra x = State.of(r.store()).extra(o);
		if (!"5".equals(o.status) || x.delayed)
			return fail(REFUSED, "该订单不能延长收货");
		x.delayed = true;
		return ok();
	}

	/** order/ChangeFreight (order_id, order_freight): only while the order is unpaid. */
	private static JsonElement changeFreight(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		String freight = r.param("order_freight").trim();
		double fee;
		try {
			fee = Double.parseDouble(freight);
		} catch (NumberFormatException e) {
			return fail(REFUSED, "请输入正确的运费");
		}
		if (fee < 0)
			return fail(REFUSED, "请输入正确的运费");
		if (!"1".equals(o.status))
			return fail(REFUSED, "买家已付款，不能修改运费");
		State.of(r.store()).extra(o).freight = GoodsApi.money(fee);
		return ok(obj("order_id", o.id, "order_freight", GoodsApi.money(fee), "total_amount",
				GoodsApi.money(GoodsApi.parse(o.amount) + fee)));
	}

	/** order/RequireIdentityCard (order_id): asks the buyer for the ID card (identity_card_update_flag 1). */
	private static JsonElement requireIdentity(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		OrderExtra x = State.of(r.store()).extra(o);
		if (x.identityFlag == 1)
			return fail(REFUSED, "已发起过身份补录");
		x.identityFlag = 1;
		JsonObject reply = ok(obj("order_id", o.id, "identity_card_update_flag", 1));
		reply.addProperty("message", "已通知买家补录身份信息");
		return reply;
	}

	/** order/appendOrderItemRemark (order_item_id, order_item_shop_remark). */
	private static JsonElement itemRemark(Request r) {
		String item = r.param("order_item_id");
		Store.Order o = r.store().orders.get(item.length() > 2 ? item.substring(0, item.length() - 2) : item);
		if (o == null || !o.shopId.equals(r.account.shopId))
			return fail(REFUSED, "订单商品不存在");
		State.of(r.store()).extra(o).shopRemark = r.param("order_item_shop_remark");
		return ShopApi.commonOk("备注已保存");
	}

	/** order_express/appendLogistics (order_id, package_id, exp_company_id, logistics_number): at most 3 segments. */
	private static JsonElement appendSegment(Request r) {
		Store store = r.store();
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		OrderExtra x = State.of(store).extra(o);
		if (!("5".equals(o.status) || "20".equals(o.status)) || x.segments.isEmpty())
			return fail(REFUSED, "该订单不能补充物流");
		if (x.segments.size() >= 3)
			return fail(REFUSED, "最多补充3段物流");
		Segment seg = new Segment();
		seg.id = store.newId();
		seg.companyId = r.param("exp_company_id");
		seg.company = companyName(seg.companyId);
		seg.number = r.param("logistics_number").trim();
		if (seg.company == null || seg.number.isEmpty())
			return fail(REFUSED, "请填写快递公司和单号");
		seg.sendTime = Store.now();
		seg.tracking.add(new String[] { String.valueOf(seg.sendTime), "已补充物流：" + seg.company + " " + seg.number });
		x.segments.add(seg);
		return ok(segmentJson(x, seg, x.segments.size()));
	}

	/** order_express/updateLogistics (order_id, logistics_id + exp_company_id/logistics_number or flight_no/flight_dep_date). */
	private static JsonElement updateSegment(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		OrderExtra x = State.of(r.store()).extra(o);
		Segment seg = null;
		for (Segment each : x.segments)
			if (each.id.equals(r.param("logistics_id")))
				seg = each;
		if (seg == null)
			return fail(REFUSED, "物流信息不存在");
		if (!r.param("flight_no").isEmpty()) {
			seg.flightNo = r.param("flight_no").trim();
			seg.flightDate = r.param("flight_dep_date", seg.flightDate);
			seg.company = "航班 " + seg.flightNo;
		} else {
			String company = companyName(r.param("exp_company_id", seg.companyId));
			String number = r.param("logistics_number").trim();
			if (company == null || number.isEmpty())
				return fail(REFUSED, "请填写快递公司和单号");
			seg.companyId = r.param("exp_company_id", seg.companyId);
			seg.company = company;
			seg.number = number;
		}
		seg.tracking.add(0, new String[] { String.valueOf(Store.now()), "卖家修改了物流信息：" + seg.company + " " + seg.number });
		return ok(segmentJson(x, seg, x.segments.indexOf(seg) + 1));
	}

	/** Express/Get_Logistics_List (shop_id): the companies by country. */
	private static JsonElement companies(Request r) {
		JsonArray data = new JsonArray();
		for (Object[] country : COMPANIES) {
			JsonArray express = new JsonArray();
			for (String[] c : (String[][]) country[1])
				express.add(obj("exp_company_id", c[0], "exp_company_name", c[1]));
			data.add(obj("country", country[0], "express", express));
		}
		return ok(data);
	}

	// ---- cancel requests, refunds and returns ------------------------------------------------

	/**
	 * order/handle_cancel (order_id, result 1 agree / 2 refuse): agreeing cancels the order (tab
	 * 21), refusing returns it to the to-ship tab. Success carries an empty message, as the screen
	 * then shows its own text and refreshes the counts.
	 */
	private static JsonElement handleCancel(Request r) {
		Store.Order o = ownOrder(r);
		if (o == null)
			return fail(REFUSED, "订单不存在");
		if (!"3".equals(o.status))
			return fail(REFUSED, "该取消申请已处理");
		String result = r.param("result");
		if (!"1".equals(result) && !"2".equals(result))
			return fail(REFUSED, "参数错误");
		State.of(r.store()).extra(o).cancelResult = result;
		o.status = "1".equals(result) ? "21" : "2";
		return ok();
	}

	private static List<Refund> shopRefunds(Request r) {
		List<Refund> list = new ArrayList<>();
		for (Refund f : State.of(r.store()).refunds.values()) {
			Store.Order o = r.store().orders.get(f.orderId);
			if (o != null && o.shopId.equals(r.account.shopId))
				list.add(f);
		}
		list.sort(Comparator.comparingLong((Refund f) -> f.ctime).reversed());
		return list;
	}

	static boolean refundOpen(Refund f) {
		return f.state != REFUND_DONE && f.state != REFUND_REFUSED;
	}

	private static String refundStateText(Refund f) {
		switch (f.state) {
		case REFUND_PENDING:
			return "待审核";
		case REFUND_AWAIT_RETURN:
			return "待买家退货";
		case REFUND_DONE:
			return "退款成功";
		case REFUND_REFUSED:
			return "已拒绝";
		default:
			return "";
		}
	}

	private static String refundTypeText(Refund f) {
		return f.type == REFUND_RETURN ? "退货退款" : "仅退款";
	}

	/** refund_biz/refundList (page, size). */
	private static JsonElement refundList(Request r) {
		StandInServer s = r.server();
		Store store = r.store();
		List<Refund> refunds = shopRefunds(r);
		int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("size", 20));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(refunds.size(), page * size); i++) {
			Refund f = refunds.get(i);
			Store.Order o = store.orders.get(f.orderId);
			Store.Goods g = GoodsApi.goodsOf(store, o.goodsId);
			Store.Account buyer = store.accounts.get(o.buyerAccountId);
			list.add(obj("request_id", f.id, "refund_type", f.type, "refund_type_text", refundTypeText(f), "state", f.state,
					"state_text", refundStateText(f), "num", o.quantity, "goods_name", g == null ? "" : g.name,
					"nick_name", buyer == null ? "" : buyer.nickName, "avatar",
					buyer == null ? "" : s.imageUrl(buyer.avatarImageId), "vip_level", buyer == null ? "0" : buyer.vipLevel,
					"requested_refund", f.amount, "sku",
					obj("image_thumbnail", g == null ? "" : s.imageUrl(g.mainImageId), "sku_props_list",
							skuProps(store, g))));
		}
		return ok(obj("total", refunds.size(), "list", list));
	}

	private static JsonArray skuProps(Store store, Store.Goods g) {
		JsonArray props = new JsonArray();
		GoodsApi.Sku sku = g == null ? null : GoodsApi.firstSku(store, g);
		if (sku != null)
			for (String[] pair : GoodsApi.skuPairs(sku.propsStr))
				props.add(obj("name", pair[0], "value", pair[1]));
		return props;
	}

	/** refund_biz/uncompletedNumber: open refund and return requests. */
	private static JsonElement refundCount(Request r) {
		int n = 0;
		for (Refund f : shopRefunds(r))
			if (refundOpen(f))
				n++;
		return ok(obj("total", n));
	}

	private static Refund ownRefund(Request r) {
		for (Refund f : shopRefunds(r))
			if (f.id.equals(r.param("request_id")))
				return f;
		return null;
	}

	/** refund_biz/refundDetail (request_id): the goods, the conversation of the request, the buttons. */
	private static JsonElement refundDetail(Request r) {
		StandInServer s = r.server();
		Store store = r.store();
		Refund f = ownRefund(r);
		if (f == null)
			return fail(REFUSED, "售后申请不存在");
		Store.Order o = store.orders.get(f.orderId);
		Store.Goods g = GoodsApi.goodsOf(store, o.goodsId);
		JsonArray progress = new JsonArray();
		for (Progress p : f.progress) {
			Store.Account a = store.accounts.get(p.accountId);
			progress.add(obj("account_type", p.accountType, "account_id", p.accountId, "date",
					time(p.time).substring(0, 16), "avatar", a == null ? "" : s.imageUrl(a.avatarImageId), "vip_level",
					a == null ? "0" : a.vipLevel, "title", p.title, "content", StandInServer.arr(p.content), "goods_image",
					new JsonArray(), "remain_date", ""));
		}
		boolean returning = f.type == REFUND_RETURN && f.state == REFUND_PENDING;
		List<?> addresses = ShopApi.State.of(store).addressesOf(o.shopId);
		return ok(obj("sku_info",
				obj("goods_name", g == null ? "" : g.name, "shopping_quantity", String.valueOf(o.quantity), "sku_props_list",
						skuProps(store, g), "main_image", g == null ? "" : s.imageUrl(g.mainImageId)),
				"progress", progress, "button",
				obj("refuse", returning ? "拒绝退货" : "拒绝退款", "allow", returning ? "同意退货" : "同意退款"), "refund_info",
				obj("request_id", f.id, "order_id", f.orderId, "state", f.state, "refund_type", f.type, "refund_type_text",
						refundTypeText(f), "requested_refund", f.amount, "default_address",
						addresses.isEmpty() ? "0" : "1")));
	}

	/** refund_biz/refuseType (request_id). */
	private static JsonElement refuseTypes(Request r) {
		if (ownRefund(r) == null)
			return fail(REFUSED, "售后申请不存在");
		return ok(obj("list", StandInServer.arr(List.of(REFUSE_REASONS))));
	}

	/**
	 * refund_biz/refundAudit and returnAudit (request_id, is_approve, refuse_reason, result_remark;
	 * returnAudit also receiver_name/mobile/address, zipcode, return_note). Approving a refund
	 * refunds it; approving a return first asks the buyer to send the goods back to the address
	 * given (or the shop's default return address); refusing closes the request.
	 */
	private static JsonElement audit(Request r, boolean returnAudit) {
		Store store = r.store();
		Refund f = ownRefund(r);
		if (f == null)
			return fail(REFUSED, "售后申请不存在");
		if (!refundOpen(f))
			return fail(REFUSED, "该申请已处理");
		boolean approve = "1".equals(r.param("is_approve"));
		Progress p = new Progress();
		p.accountType = "shop";
		p.accountId = r.account.id;
		p.time = Store.now();
		String message;
		if (!approve) {
			String reason = r.param("refuse_reason").trim();
			if (reason.isEmpty())
				return fail(REFUSED, "请选择拒绝原因");
			f.state = REFUND_REFUSED;
			f.refuseReason = reason;
			p.title = "卖家拒绝了申请";
			p.content.add("拒绝原因：" + reason);
			if (!r.param("result_remark").isEmpty())
				p.content.add("说明：" + r.param("result_remark"));
			message = "已拒绝该申请";
		} else if (returnAudit && f.type == REFUND_RETURN && f.state == REFUND_PENDING) {
			String name = r.param("receiver_name"), mobile = r.param("receiver_mobile"), address = r.param("receiver_address");
			if (address.isEmpty()) {
				Map<String, String> a = defaultAddressOf(store, store.orders.get(f.orderId).shopId);
				if (a == null)
					return fail(REFUSED, "请先设置退货地址");
				name = a.get("name");
				mobile = a.get("mobile");
				address = a.get("address");
			}
			f.state = REFUND_AWAIT_RETURN;
			p.title = "卖家同意退货，等待买家退回商品";
			p.content.add("退货地址：" + address);
			p.content.add("收件人：" + name + " " + mobile);
			if (!r.param("return_note").isEmpty())
				p.content.add("备注：" + r.param("return_note"));
			message = "已同意退货，请等待买家退回商品";
		} else {
			f.state = REFUND_DONE;
			p.title = "卖家同意退款";
			p.content.add("退款金额：¥" + f.amount + "，将原路退回买家账户");
			message = "已同意退款";
			refund(store, f);
		}
		f.progress.add(p);
		return ShopApi.commonOk(message);
	}

	/**
	 * A refund paid: the order closes as refunded (its amount leaves the pending income) and, where
	 * the order's income was already settled to the shop, a refund bill takes the amount back off
	 * the balance.
	 */
	private static void refund(Store store, Refund f) {
		Store.Order o = store.orders.get(f.orderId);
		o.status = "20";
		State.of(store).extra(o).refunded = true;
		for (Store.Bill b : new ArrayList<>(store.bills.values()))
			if (o.id.equals(b.orderId) && "income".equals(b.type)) {
				Store.Bill back = new Store.Bill();
				back.id = store.newId();
				back.shopId = o.shopId;
				back.type = "refund";
				back.title = "订单退款 " + o.sn;
				back.amount = "-" + GoodsApi.money(GoodsApi.parse(f.amount));
				back.orderId = o.id;
				back.ctime = Store.now();
				store.bills.put(back.id, back);
			}
	}

	/** The default return address of a shop (ShopApi's addresses): name, mobile, the parts and the whole address. */
	static Map<String, String> defaultAddressOf(Store store, String shopId) {
		ShopApi.State shops = ShopApi.State.of(store);
		List<ShopApi.Address> list = shops.addressesOf(shopId);
		if (list.isEmpty())
			return null;
		ShopApi.Address a = list.get(0);
		String defaultId = shops.defaultAddress.get(shopId);
		for (ShopApi.Address each : list)
			if (each.id.equals(defaultId))
				a = each;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", a.id);
		m.put("name", a.name);
		m.put("mobile", a.mobile);
		m.put("zipcode", a.zipcode);
		m.put("country", a.country);
		m.put("province", a.province);
		m.put("city", a.city);
		m.put("district", a.district);
		m.put("street", a.street);
		m.put("description", a.description);
		m.put("is_default", a.id.equals(defaultId) ? "1" : "0");
		m.put("ctime", String.valueOf(a.ctime));
		m.put("mtime", String.valueOf(a.mtime));
		StringBuilder whole = new StringBuilder();
		for (String part : new String[] { a.country, a.province, a.city, a.district, a.street })
			if (part != null && !part.isEmpty() && whole.indexOf(part) < 0)
				whole.append(part);
		m.put("address", whole.toString());
		return m;
	}

	/** refund_biz/addressDefault: the shop's default return address (AddressDefaultResponse). */
	private static JsonElement defaultAddress(Request r) {
		Map<String, String> a = defaultAddressOf(r.store(), r.account.shopId);
		if (a == null)
			return fail(REFUSED, "还没有设置退货地址");
		return ok(obj("return_address_id", a.get("id"), "name", a.get("name"), "mobile", a.get("mobile"), "zipcode",
				a.get("zipcode"), "country", a.get("country"), "province", a.get("province"), "city", a.get("city"),
				"district", a.get("district"), "street", a.get("street"), "address", a.get("address"), "description",
				a.get("description"), "is_default", Integer.parseInt(a.get("is_default")), "ctime", a.get("ctime"), "mtime",
				a.get("mtime")));
	}

	// ---- official logistics, freight templates -----------------------------------------------

	/** logistics/Get_logistics_list: the official logistics; display_switch "1" until the shop authorizes it. */
	private static JsonElement officialLogistics(Request r) {
		StandInServer s = r.server();
		Store store = r.store();
		String email = State.of(store).officialEmail.getOrDefault(r.account.shopId, "");
		Store.Shop shop = store.shopOf(r.account);
		JsonArray brief = new JsonArray();
		brief.add(obj("title", "门到门", "desc", "日本境内上门揽收，直送买家"));
		brief.add(obj("title", "清关无忧", "desc", "官方代办清关，全程可追踪"));
		JsonArray warehouses = new JsonArray();
		warehouses.add(obj("stock_name", "东京仓", "stock_code", "TYO01", "stock_owner", "斑马物流", "stock_addr",
				"東京都江東区有明3-1", "stock_zipcode", "135-0063", "sender", shop == null ? "" : shop.contactName,
				"last_used_third_logistic", "1"));
		warehouses.add(obj("stock_name", "大阪仓", "stock_code", "OSA01", "stock_owner", "斑马物流", "stock_addr",
				"大阪府大阪市住之江区南港北1-1", "stock_zipcode", "559-0034", "sender", shop == null ? "" : shop.contactName,
				"last_used_third_logistic", "0"));
		JsonArray data = new JsonArray();
		data.add(obj("title", "斑马物流", "desc", "平台官方合作物流，日本直邮", "pin", "", "email", email, "company_info_url",
				s.webUrl("zebra"), "image_icon_url", s.imageUrl(store.helpIconImageId), "use_zebra", email.isEmpty() ? "0" : "1",
				"zebra_seven_days_past", "0", "know_zebra_url", s.webUrl("zebra_help"), "auth_agreement_url",
				s.webUrl("zebra_agreement"), "thirdPartyLogistics", "zebra", "display_switch", email.isEmpty() ? "1" : "0",
				"brief", brief, "warehouse", warehouses));
		return ok(data);
	}

	private static boolean emailLike(String email) {
		int at = email.indexOf('@');
		return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".");
	}

	/** account/authorize4third (email, thirdPartyLogistics). */
	private static JsonElement authorize(Request r) {
		String email = r.param("email").trim();
		if (!emailLike(email))
			return fail(REFUSED, "请输入正确的邮箱");
		if (!"zebra".equals(r.param("thirdPartyLogistics")))
			return fail(REFUSED, "不支持的物流服务");
		State.of(r.store()).officialEmail.put(r.account.shopId, email);
		return ok(obj("code", 0, "message", "授权成功"));
	}

	/** account/updateEmail (account_email): the official logistics e-mail. */
	private static JsonElement updateEmail(Request r) {
		String email = r.param("account_email").trim();
		if (!emailLike(email))
			return fail(REFUSED, "请输入正确的邮箱");
		State.of(r.store()).officialEmail.put(r.account.shopId, email);
		return ok(obj("account_email", email));
	}

	/** order/GetTransportAll (shop_id): the templates as the goods form picks one (TransFeeModel). */
	private static JsonElement transportAll(Request r) {
		JsonArray data = new JsonArray();
		for (Template t : State.of(r.store()).templatesOf(r.param("shop_id", r.account.shopId)))
			data.add(obj("trans_id", t.id, "trans_title", t.title, "trans_price", t.sprice, "post_date", t.postDate,
					"arrive_date", t.arriveDate, "type", t.type, "icon_url", "", "is_check", t.isDefault ? "1" : "0", "snum",
					t.snum, "sprice", t.sprice, "xnum", t.xnum, "xprice", t.xprice));
		return ok(data);
	}

	/** transport/TransportList: the shop's freight templates (TransportListModel, all text). */
	private static JsonElement transportList(Request r) {
		List<Template> all = State.of(r.store()).templatesOf(r.account.shopId);
		JsonArray list = new JsonArray();
		for (Template t : all)
			list.add(obj("id", t.id, "transport_id", t.id, "status", "1", "type", t.type, "type_show",
					"1".equals(t.type) ? "按件计费" : "2".equals(t.type) ? "按重量计费" : "按体积计费", "is_default",
					t.isDefault ? "1" : "0", "is_free", t.free ? "1" : "0", "update_time", time(t.mtime), "transport_title",
					t.title, "post_data", t.postDate, "arrive_date", t.arriveDate, "snum", t.snum, "sprice", t.sprice, "xnum",
					t.xnum, "xprice", t.xprice));
		return ok(obj("total", String.valueOf(all.size()), "p", "1", "size", String.valueOf(Math.max(1, all.size())),
				"list", list));
	}
}
