// stubs/: the stand-in for the app's servers (see StandInServer) - the income endpoints.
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
import java.util.Map;
import java.util.Random;

/**
 * The seller's money: the bank card (bankcard/get_detail, create, GetProvinceCity,
 * the SMS codes that guard it), the income summary and details (bill/summary, IncomeDetailList),
 * withdrawing (account/agreement_status, order_pay/withdraw, bill/withdraw_list) and the security
 * deposit (guaranty/accountQuery, records, guaranty_pay/request).
 * <p>
 * The money is the Store's bills (an order's settled income, a withdrawal as a negative amount),
 * so a withdrawal lowers the balance and shows in the history. The card, the withdrawals'
 * progress, the SMS codes and the deposit are kept in {@link State}. Paying the deposit is not
 * done here: the payment page it hands out never reports success, so the balance stays.
 */
public final class IncomeApi {

	static final int REFUSED = 20003;
	/** The deposit a shop must hold. */
	static final double DEPOSIT_REQUIRED = 2000;

	private IncomeApi() {
	}

	static final class Card {
		String name, number, bank, bankCode, province, city, branch, accountType = "10", picImageId = "";
		long ctime, mtime;
	}

	static final class DepositRecord {
		String operation, status, amount;
		long ctime;
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** account id -> bound card. */
		final Map<String, Card> cards = new LinkedHashMap<>();
		/** withdraw bill id -> "处理中" or "已到账". */
		final Map<String, String> withdrawStatus = new LinkedHashMap<>();
		/** account id + ":" + source -> the last SMS code sent. */
		final Map<String, String> codes = new LinkedHashMap<>();
		/** account id -> whether the withdraw agreement was accepted. */
		final Map<String, Boolean> agreed = new LinkedHashMap<>();
		/** shop id -> deposit balance and records (newest first). */
		final Map<String, Double> deposits = new LinkedHashMap<>();
		final Map<String, List<DepositRecord>> depositRecords = new LinkedHashMap<>();
		final Random random = new Random();

		State(Store store) {
			for (Store.Account a : store.accounts.values()) {
				if (a.shopId.isEmpty())
					continue;
				agreed.put(a.id, true);
				if (!a.bankcard.isEmpty()) {
					Card c = new Card();
					String[] bank = store.banks.isEmpty() ? new String[] { "中国工商银行", "ICBC" } : store.banks.get(0);
					c.name = "林小美";
					c.number = "6222021234560" + lastDigits(a.bankcard, 3);
					c.bank = bank[0];
					c.bankCode = bank[1];
					c.province = "上海市";
					c.city = "上海市";
					c.branch = "徐汇支行";
					c.ctime = c.mtime = Store.now() - 60 * 86400L;
					cards.put(a.id, c);
				}
				Store.Shop shop = store.shopOf(a);
				if (shop != null && shop.cashFund) {
					deposits.put(shop.id, DEPOSIT_REQUIRED);
					DepositRecord d = new DepositRecord();
					d.operation = "缴纳保证金";
					d.status = "已到账";
					d.amount = GoodsApi.money(DEPOSIT_REQUIRED);
					d.ctime = shop.ctime + 86400;
					recordsOf(shop.id).add(d);
				}
			}
			for (Store.Bill b : store.bills.values())
				if ("withdraw".equals(b.type))
					withdrawStatus.put(b.id, "已到账");
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}

		List<DepositRecord> recordsOf(String shopId) {
			return depositRecords.computeIfAbsent(shopId, k -> new ArrayList<>());
		}
	}

	/** The code last sent to the account for this source and not yet used, or null (what the seller reads in the SMS). */
	public static String sentCode(Store store, String accountId, String source) {
		synchronized (store) {
			return State.of(store).codes.get(accountId + ":" + source);
		}
	}

	/** Provinces and cities of the card form (bankcard/GetProvinceCity): pid, province, cities. */
	private static final Object[][] REGIONS = { { "11", "北京市", new String[] { "北京市" } },
			{ "31", "上海市", new String[] { "上海市" } },
			{ "44", "广东省", new String[] { "广州市", "深圳市", "珠海市" } },
			{ "33", "浙江省", new String[] { "杭州市", "宁波市", "温州市" } },
			{ "32", "江苏省", new String[] { "南京市", "苏州市", "无锡市" } } };

	static void register(StandInServer s) {
		State.of(s.store());
		// bank card
		s.route("bankcard/get_detail", IncomeApi::cardDetail);
		s.route("bankcard/create", IncomeApi::bindCard);
		s.route("bankcard/GetProvinceCity", IncomeApi::regions);
		s.route("verifycode/bankcard_sms", IncomeApi::sendCode);
		s.route("verifycode/send_sms", IncomeApi::sendCode);
		s.route("verifycode/check", IncomeApi::checkCode);
		// income, withdraw
		s.route("bill/summary", IncomeApi::summary);
		s.route("bill/IncomeDetailList", IncomeApi::incomeDetails);
		s.route("account/agreement_status", IncomeApi::agreementStatus);
		s.route("order_pay/withdraw", IncomeApi::withdraw);
		s.route("bill/withdraw_list", IncomeApi::withdrawList);
		// security deposit
		s.route("guaranty/accountQuery", IncomeApi::depositSummary);
		s.route("guaranty/records", IncomeApi::depositRecords);
		s.route("guaranty_pay/request", IncomeApi::payDeposit);
	}

	// ---- bank card ---------------------------------------------------------------------------

	/** bankcard/get_detail: the bound card; data without a number when there is none. */
	private static JsonElement cardDetail(Request r) {
		Card c = State.of(r.store()).cards.get(r.account.id);
		if (c == null)
			return ok(new JsonObject());
		return ok(obj("account_id", r.account.id, "bankcard_name", c.name, "bankcard_no", c.number, "bankcard_acctype",
				c.accountType, "opening_bank_code", c.bankCode, "opening_bank_province", c.province, "opening_bank_city",
				c.city, "opening_bank_subbranch", c.branch, "bankcard_status", "1", "bankcard_status_text", "已绑定",
				"merchant_code", "", "pic_url", c.picImageId.isEmpty() ? "" : r.server().imageUrl(c.picImageId),
				"bankcard_ctime", String.valueOf(c.ctime), "bankcard_mtime", String.valueOf(c.mtime)));
	}

	/**
	 * bankcard/create (bankcard_name, bankcard_no, opening_bank, opening_bank_code,
	 * opening_bank_province/city/subbranch, bankcard_acctype, captcha): binds or replaces the card;
	 * the captcha must be the last code verifycode/bankcard_sms sent. The account's masked card
	 * (account_info.bankcard at login) follows.
	 */
	private static JsonElement bindCard(Request r) {
		Store store = r.store();
		State st = State.of(store);
		String name = r.param("bankcard_name").trim(), number = r.param("bankcard_no").replace(" ", "");
		if (name.isEmpty())
			return fail(REFUSED, "请填写持卡人姓名");
		if (!number.matches("\\d{12,19}"))
			return fail(REFUSED, "请填写正确的银行卡号");
		if (r.param("opening_bank_code").isEmpty() && r.param("opening_bank").isEmpty())
			return fail(REFUSED, "请选择开户银行");
		String sent = st.codes.get(r.account.id + ":update_bankcard");
		if (sent == null)
			return fail(REFUSED, "请先获取验证码");
		if (!sent.equals(r.param("captcha").trim()))
			return fail(REFUSED, "验证码错误");
		st.codes.remove(r.account.id + ":update_bankcard");
		boolean replacing = st.cards.containsKey(r.account.id);
		Card c = replacing ? st.cards.get(r.account.id) : new Card();
		c.name = name;
		c.number = number;
		c.bankCode = r.param("opening_bank_code");
		c.bank = r.param("opening_bank", c.bankCode);
		for (String[] b : store.banks)
			if (b[1].equals(c.bankCode) || b[0].equals(c.bank)) {
				c.bank = b[0];
				c.bankCode = b[1];
			}
		c.province = r.param("opening_bank_province");
		c.city = r.param("opening_bank_city");
		c.branch = r.param("opening_bank_subbranch");
		c.accountType = r.param("bankcard_acctype", "10");
		c.mtime = Store.now();
		if (!replacing)
			c.ctime = c.mtime;
		st.cards.put(r.account.id, c);
		r.account.bankcard = number.substring(0, 4) + " **** **** " + lastDigits(number, 4);
		return ok();
	}

	private static String lastDigits(String text, int n) {
		String digits = text.replaceAll("\\D", "");
		return digits.length() <= n ? digits : digits.substring(digits.length() - n);
	}

	/** bankcard/GetProvinceCity: {province: [{pid, province}], city: [{pid, city}]} beside code. */
	private static JsonElement regions(Request r) {
		JsonArray provinces = new JsonArray(), cities = new JsonArray();
		for (Object[] p : REGIONS) {
			provinces.add(obj("pid", p[0], "province", p[1]));
			for (String city : (String[]) p[2])
				cities.add(obj("pid", p[0], "city", city));
		}
		JsonObject reply = ok();
		reply.add("province", provinces);
		reply.add("city", cities);
		return reply;
	}

	/** verifycode/bankcard_sms and send_sms (source): a new 6-digit code, logged as the SMS. */
	private static JsonElement sendCode(Request r) {
		State st = State.of(r.store());
		String source = r.param("source", "bankcard");
		String code = String.format("%06d", st.random.nextInt(1000000));
		st.codes.put(r.account.id + ":" + source, code);
		System.err.println("[stand-in] SMS code for " + r.account.mobile + " (" + source + "): " + code);
		return ok();
	}

	/** verifycode/check (source, verifycode). */
	private static JsonElement checkCode(Request r) {
		State st = State.of(r.store());
		String key = r.account.id + ":" + r.param("source", "bankcard");
		String sent = st.codes.get(key);
		if (sent == null)
			return fail(REFUSED, "请先获取验证码");
		if (!sent.equals(r.param("verifycode").trim()))
			return fail(REFUSED, "验证码错误");
		st.codes.remove(key);
		return ok();
	}

	// ---- income and withdrawals --------------------------------------------------------------

	private static List<Store.Bill> bills(Request r, String type) {
		List<Store.Bill> list = new ArrayList<>();
		for (Store.Bill b : r.store().bills.values())
			if (b.shopId.equals(r.account.shopId) && (type == null || type.equals(b.type)))
				list.add(b);
		list.sort(Comparator.comparingLong((Store.Bill b) -> b.ctime).reversed()
				.thenComparing((Store.Bill b) -> Long.parseLong(b.id), Comparator.reverseOrder()));
		return list;
	}

	/** The withdrawable balance: settled income less what was withdrawn. */
	static double balance(Request r) {
		double sum = 0;
		for (Store.Bill b : bills(r, null))
			sum += GoodsApi.parse(b.amount);
		return sum;
	}

	/**
	 * bill/summary: bill_total all income settled, extracted all withdrawn, remainder and
	 * bill_extractable what can be withdrawn, bill_processing the paid or shipped orders not yet
	 * settled.
	 */
	private static JsonElement summary(Request r) {
		double income = 0, withdrawn = 0, processing = 0;
		for (Store.Bill b : bills(r, null)) {
			double amount = GoodsApi.parse(b.amount);
			if ("withdraw".equals(b.type))
				withdrawn -= amount;
			else
				income += amount; // a refund bill is negative
		}
		for (Store.Order o : r.store().ordersOf(r.account.shopId))
			if ("2".equals(o.status) || "5".equals(o.status))
				processing += GoodsApi.parse(o.amount);
		String remainder = GoodsApi.money(income - withdrawn);
		return ok(obj("bill_total", GoodsApi.money(income), "extracted", GoodsApi.money(withdrawn), "remainder", remainder,
				"bill_extractable", remainder, "bill_processing", GoodsApi.money(processing)));
	}

	/** bill/IncomeDetailList (p, size): every bill, newest first (TradeListResponse). */
	private static JsonElement incomeDetails(Request r) {
		State st = State.of(r.store());
		List<Store.Bill> all = bills(r, null);
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 20));
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
			Store.Bill b = all.get(i);
			double amount = GoodsApi.parse(b.amount);
			boolean withdraw = "withdraw".equals(b.type);
			Store.Order o = b.orderId == null ? null : r.store().orders.get(b.orderId);
			boolean refund = "refund".equals(b.type);
			String status = withdraw ? st.withdrawStatus.getOrDefault(b.id, "已到账") : refund ? "已退款" : "已入账";
			list.add(obj("busi_type", withdraw ? "200" : "100", "busi_type_desc", withdraw ? "提现" : refund ? "订单退款" : "订单收入",
					"ref_busid", o != null ? o.sn : "B" + b.id, "trade_no", "T" + b.id, "trade_date", b.ctime,
					"trade_amount", GoodsApi.money(Math.abs(amount)), "trade_dir", amount < 0 ? "1" : "2", "trade_remark",
					b.title, "trade_status", "处理中".equals(status) ? "10" : "20", "trade_status_desc", status,
					"trade_type_desc", withdraw ? "提现到银行卡" : "交易结算"));
		}
		return ok(obj("size", size, "total", all.size(), "list", list));
	}

	/** account/agreement_status: agreement_status "1" once accepted, with the agreement page. */
	private static JsonElement agreementStatus(Request r) {
		boolean agreed = State.of(r.store()).agreed.getOrDefault(r.account.id, false);
		return ok(obj("agreement_status", agreed ? "1" : "0", "agreement_url", r.server().webUrl("withdraw_agreement")));
	}

	/** order_pay/withdraw (shop_id, withdraw_amount_sum): at most the balance, to the bound card. */
	private static JsonElement withdraw(Request r) {
		Store store = r.store();
		State st = State.of(store);
		Card c = st.cards.get(r.account.id);
		if (c == null)
			return fail(REFUSED, "请先绑定银行卡");
		if (!st.agreed.getOrDefault(r.account.id, false))
			return fail(REFUSED, "请先阅读并同意提现协议");
		double amount;
		try {
			amount = Double.parseDouble(r.param("withdraw_amount_sum").trim());
		} catch (NumberFormatException e) {
			return fail(REFUSED, "请输入正确的提现金额");
		}
		amount = Math.floor(amount * 100 + 0.5) / 100;
		if (amount < 0.01)
			return fail(REFUSED, "提现金额不能少于0.01");
		double balance = balance(r);
		if (amount > balance + 0.001)
			return fail(REFUSED, "提现金额不能超过可提现金额 ¥" + GoodsApi.money(balance));
		Store.Bill b = new Store.Bill();
		b.id = store.newId();
		b.shopId = r.account.shopId;
		b.type = "withdraw";
		b.title = "提现到" + c.bank + "（尾号" + lastDigits(c.number, 4) + "）";
		b.amount = GoodsApi.money(-amount);
		b.ctime = Store.now();
		store.bills.put(b.id, b);
		st.withdrawStatus.put(b.id, "处理中");
		return ok();
	}

	/** bill/withdraw_list (p, size): the withdrawals, newest first, grouped by month. */
	private static JsonElement withdrawList(Request r) {
		State st = State.of(r.store());
		List<Store.Bill> all = bills(r, "withdraw");
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 20));
		Map<String, JsonArray> months = new LinkedHashMap<>();
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
			Store.Bill b = all.get(i);
			Date when = new Date(b.ctime * 1000);
			months.computeIfAbsent(new SimpleDateFormat("yyyy年MM月").format(when), k -> new JsonArray())
					.add(obj("w_date", new SimpleDateFormat("MM-dd HH:mm").format(when), "amount",
							GoodsApi.money(-GoodsApi.parse(b.amount)), "status_text",
							st.withdrawStatus.getOrDefault(b.id, "已到账")));
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> m : months.entrySet())
			list.add(obj("title", m.getKey(), "items", m.getValue()));
		return ok(obj("p", p, "size", size, "total", all.size(), "list", list));
	}

	// ---- security deposit --------------------------------------------------------------------

	/** guaranty/accountQuery: balance, what is lacking to the required deposit, a tip and the rules page. */
	private static JsonElement depositSummary(Request r) {
		double balance = State.of(r.store()).deposits.getOrDefault(r.account.shopId, 0.0);
		double lack = Math.max(0, DEPOSIT_REQUIRED - balance);
		return ok(obj("balance", GoodsApi.money(balance), "lack", GoodsApi.money(lack), "show_tips",
				lack > 0 ? "还需缴纳 ¥" + GoodsApi.money(lack) + " 保证金" : "保证金已足额缴纳，退店后可申请退还",
				"show_detail_url", r.server().webUrl("deposit_rules")));
	}

	/** guaranty/records (p, size). */
	private static JsonElement depositRecords(Request r) {
		List<DepositRecord> all = State.of(r.store()).recordsOf(r.account.shopId);
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 20));
		JsonArray list = new JsonArray();
		for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
			DepositRecord d = all.get(i);
			list.add(obj("operation", d.operation, "status", d.status, "amount", d.amount, "ctime", String.valueOf(d.ctime)));
		}
		return ok(obj("list", list, "total", all.size()));
	}

	/**
	 * guaranty_pay/request (amount, bank_code WECHAT / ALIPAY): records an unpaid deposit payment
	 * and hands out its payment page (Alipay) or request (WeChat). No payment is taken here, so
	 * the record stays unpaid and the balance does not change.
	 */
	private static JsonElement payDeposit(Request r) {
		Store store = r.store();
		State st = State.of(store);
		double amount = GoodsApi.parse(r.param("amount"));
		if (amount < 0.01)
			return fail(REFUSED, "请输入缴纳金额");
		String bank = r.param("bank_code");
		if (bank.isEmpty())
			return fail(REFUSED, "请选择支付方式");
		String payId = store.newId();
		DepositRecord d = new DepositRecord();
		d.operation = "缴纳保证金（" + (bank.toUpperCase().contains("WECHAT") || bank.toUpperCase().contains("WX") ? "微信" : "支付宝") + "）";
		d.status = "未支付";
		d.amount = GoodsApi.money(amount);
		d.ctime = Store.now();
		st.recordsOf(r.account.shopId).add(0, d);
		String page = r.server().webUrl("guaranty_pay");
		String wechat = "PARTNERID=standin&PREPAYID=" + payId + "&NONCESTR=" + payId + "&TIMESTAMP=" + Store.now()
				+ "&PACKAGE=Sign=WXPay&SIGN=unpaid";
		boolean isWechat = bank.toUpperCase().contains("WECHAT") || bank.toUpperCase().contains("WX");
		return ok(obj("data", obj("httpsUrl", page, "httpsUrlEn", isWechat ? wechat : page)));
	}
}
