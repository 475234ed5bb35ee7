// stubs/: the stand-in for the app's servers (see StandInServer) - its in-memory state and seed.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Everything the stand-in server knows, in memory: accounts and their tokens, the seller's shop
 * and group, categories, goods, orders, bills, notices, chat messages and images. The handlers
 * read and change it under the store's lock (StandInServer takes it around each call), so what
 * the app changes shows in later replies. Seeded by the constructor.
 */
public class Store {

	/** The seeded seller's login (the login screen's mobile and password). */
	public static final String SELLER_MOBILE = "13800000001";
	public static final String SELLER_PASSWORD = "higirl123";
	/** The seeded buyer, the seller's chat partner (no shop). */
	public static final String BUYER_MOBILE = "13900000002";
	public static final String BUYER_PASSWORD = "buyer123";
	/** The platform's staff: the seeded shop's business operator and customer service (no shop). */
	public static final String STAFF_MOBILE = "13600000003";
	public static final String STAFF_PASSWORD = "staff123";

	public static class Account {
		public String id, mobile, password, nickName, avatarImageId, mlsId, shopId = "", vipLevel = "0";
		public String status = "1", countryName = "", cityName = "", bankcard = "";
		public String xingeToken = "", pushEnabledTypes = "", cver = "", deviceId = "";
		/** As registered: business_flag ("1" a company, "0" a person), the invite code used, the WeChat id. */
		public String businessFlag = "0", inviteCode = "", weixin = "";
		/** Life-circle likes not yet seen (life/individual_message_count zan_count). */
		public int unreadLikes;
		/** im/settings: no-disturb and message-tip switches. */
		public int noDisturb = 0, tipSwitch = 1, tipSound = 1, tipVibrate = 1;
		public String noDisturbBegin = "23:00", noDisturbEnd = "08:00";
		public final Map<String, String> quickReplies = new LinkedHashMap<>();
		/** IM group ids this account has muted (im/open_group_get_allfree). */
		public final Map<String, String> mutedGroups = new LinkedHashMap<>();
	}

	public static class Shop {
		public String id, accountId, name, logoImageId, desc, weixin, status = "1";
		public String countryName, cityName, mainCategoryName, contactName, contactPhone;
		public long ctime;
		public boolean identified, cashFund, certified, approved, superGreat;
		/** Why the platform turned down the shop's certification (then held with its photos); "": it did not. */
		public String certificationRejectReason = "";
		/**
		 * Account ids of the platform staff who look after the shop: its business operator and its
		 * customer service (home/IndexShopBase admin_account_id, service_id); empty: none yet.
		 */
		public String operatorAccountId = "", serviceAccountId = "";
	}

	public static class Group {
		/** imId: the IM group id (home/IndexShopBase data.id); higoId: the shop group id (group_id). */
		public String imId, higoId, shopId, adminAccountId, name, headerImageId, desc, tags;
		public String status = "1", type = "1", country, city, storeName, advantages;
		public long ctime;
		public final List<String> memberAccountIds = new ArrayList<>();
	}

	public static class Category {
		public String id, shopId, name;
		public int sortOrder;
	}

	public static class Goods {
		/** status: 1 on sale, 2 sold out. */
		public String id, shopId, name, brandName, desc, priceCny, mainImageId, status = "1";
		public int stock, viewsYesterday;
		public long ctime;
		public final List<String> categoryIds = new ArrayList<>();
	}

	public static class Order {
		/** status as the order list tabs send it: 1 unpaid, 2 paid, 5 shipped, 3 cancel asked, 6 received, 20/21 closed. */
		public String id, sn, shopId, buyerAccountId, goodsId, amount, status;
		public String receiverName, receiverMobile, receiverAddress;
		public int quantity;
		public long ctime, payTime;
	}

	public static class Bill {
		/** type: income (order settled) or withdraw; amount signed in yuan. */
		public String id, shopId, type, title, amount, orderId;
		public long ctime;
	}

	public static class Notice {
		public String id, shopId, type, title, content;
		public long ctime;
		public boolean read;
	}

	public static class ReportEvent {
		public String id, title, desc;
		public long registrationStart, registrationEnd;
	}

	public static class Message {
		public long msgId, timestamp;
		public String type, msg, chatfrom, chatto, groupId = "0", shopId = "", source = "", requestId = "";
		public final Map<String, String> ext = new LinkedHashMap<>();
		/** mls ids that have read it (the sender always). */
		public final Set<String> readBy = new LinkedHashSet<>();

		public boolean isGroup() {
			return groupId != null && !groupId.isEmpty() && !"0".equals(groupId);
		}
	}

	/** A comment on a life-circle post (life/individual_message_count). */
	public static class LifeComment {
		public String id, lifeId, fromAccountId, toAccountId, content;
		public long ctime;
		public boolean read;
	}

	public static class Image {
		public String id, contentType, fileName;
		public byte[] bytes;
		public long ctime;
	}

	public static class Release {
		public int versionCode;
		public String versionName, feature, url = "";
		public boolean force;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** token -> account id; login adds one, a token stays valid until it is removed. */
	public final Map<String, String> tokens = new LinkedHashMap<>();
	/** token -> the device it was issued to (uuid, else device_id, as the login sent it; "" unknown). */
	public final Map<String, String> tokenDevices = new LinkedHashMap<>();
	public final Map<String, Shop> shops = new LinkedHashMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	public final Map<String, Category> categories = new LinkedHashMap<>();
	public final Map<String, Goods> goods = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final Map<String, Bill> bills = new LinkedHashMap<>();
	public final Map<String, Notice> notices = new LinkedHashMap<>();
	public final Map<String, ReportEvent> reportEvents = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<LifeComment> lifeComments = new ArrayList<>();
	public final Map<String, Image> images = new LinkedHashMap<>();
	/** Device ids handed out by push/get_device_id, with the parameters sent. */
	public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	/** Fire-and-forget reports (statistics, push/report, basic/info), newest last. */
	public final List<Map<String, String>> reports = new ArrayList<>();
	/** server/server_conf: no patch unless a test sets one. */
	public Map<String, String> patch;
	public final Release release = new Release();
	/** server/common_types lists: banks {name, code}, currencies {id, name, code, symbol, rate}. */
	public final List<String[]> banks = new ArrayList<>();
	public final List<String[]> currencies = new ArrayList<>();
	/** server_config/IndexBlock icons. */
	public String helpIconImageId, moreIconImageId;
	/** server/biz_config values. */
	public boolean disableCreateGoods;
	public String disableCreateGoodsMessage = "";
	public int flowMonitoring, diagType;
	/** The page of report_event_url (活动报名 as a web page); empty: none, the app's own event screens open. */
	public String reportEventPage = "report_event";
	/** Version of the area file (/files/area.json); the app downloads it when it is newer than its own. */
	public int areaVersion = 1;

	/** State kept by the area endpoints (ShopApi.State and the like): one object per class, made on first use. */
	public final Map<Class<?>, Object> areas = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> type, java.util.function.Function<Store, T> make) {
		T state = (T) areas.get(type);
		if (state == null)
			areas.put(type, state = make.apply(this));
		return state;
	}

	private long nextId = 1000;
	private long nextMsgId = 1;

	public Store() {
		seed();
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	public synchronized long newMsgId() {
		return nextMsgId++;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- look-ups -------------------------------------------------------------------------

	public Account accountByToken(String token) {
		if (token == null || token.isEmpty())
			return null;
		String id = tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	public Account accountByMobile(String mobile) {
		return first(accounts.values(), a -> a.mobile.equals(mobile));
	}

	public Account accountByMls(String mlsId) {
		return first(accounts.values(), a -> a.mlsId.equals(mlsId));
	}

	public String issueToken(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account.id);
		return token;
	}

	public Shop shopOf(Account account) {
		return account == null ? null : shops.get(account.shopId);
	}

	public Group groupOfShop(String shopId) {
		return first(groups.values(), g -> g.shopId.equals(shopId));
	}

	public Group groupByImId(String imId) {
		return groups.get(imId);
	}

	public List<Group> groupsOf(Account account) {
		return all(groups.values(), g -> g.memberAccountIds.contains(account.id));
	}

	public List<Order> ordersOf(String shopId) {
		return all(orders.values(), o -> o.shopId.equals(shopId));
	}

	public List<Notice> noticesOf(String shopId) {
		return all(notices.values(), n -> n.shopId.equals(shopId));
	}

	/** The first of the items that passes the test, or null. */
	public static <T> T first(Collection<T> items, Predicate<T> test) {
		for (T item : items)
			if (test.test(item))
				return item;
		return null;
	}

	/** The items that pass the test, in their order. */
	public static <T> List<T> all(Collection<T> items, Predicate<T> test) {
		List<T> list = new ArrayList<>();
		for (T item : items)
			if (test.test(item))
				list.add(item);
		return list;
	}

	/** The IM mls ids a message goes to: the peer, or the group's members but the sender. */
	public List<String> receiversOf(Message m) {
		List<String> list = new ArrayList<>();
		if (m.isGroup()) {
			Group g = groups.get(m.groupId);
			if (g != null)
				for (String accountId : g.memberAccountIds) {
					Account a = accounts.get(accountId);
					if (a != null && !a.mlsId.equals(m.chatfrom))
						list.add(a.mlsId);
				}
		} else if (m.chatto != null) {
			list.add(m.chatto);
		}
		return list;
	}

	/** Whether the message belongs to the conversation of mls user me with peer (a mls id) or group (an IM group id). */
	public boolean inConversation(Message m, String me, String peer, String groupId) {
		if (groupId != null && !groupId.isEmpty() && !"0".equals(groupId))
			return groupId.equals(m.groupId);
		if (m.isGroup() || peer == null)
			return false;
		return (me.equals(m.chatfrom) && peer.equals(m.chatto)) || (peer.equals(m.chatfrom) && me.equals(m.chatto));
	}

	public Message addMessage(String type, String text, String from, String to, String groupId, String shopId) {
		Message m = new Message();
		m.msgId = newMsgId();
		m.type = type;
		m.msg = text;
		m.chatfrom = from;
		m.chatto = to;
		m.groupId = groupId == null || groupId.isEmpty() ? "0" : groupId;
		m.shopId = shopId == null ? "" : shopId;
		m.timestamp = now();
		m.readBy.add(from);
		messages.add(m);
		return m;
	}

	public Image addImage(byte[] bytes, String contentType, String fileName) {
		Image image = new Image();
		image.id = newId();
		image.bytes = bytes;
		image.contentType = contentType;
		image.fileName = fileName;
		image.ctime = now();
		images.put(image.id, image);
		return image;
	}

	// ---- seed ------------------------------------------------------------------------------

	/**
	 * The platform's staff account, made the business operator and customer service of the shops
	 * there are. StandInServer adds it once the areas have seeded their own data, which takes the
	 * seeded accounts other than the seller as the shop's customers.
	 */
	void seedStaff() {
		Account staff = new Account();
		staff.id = "100003";
		staff.mobile = STAFF_MOBILE;
		staff.password = STAFF_PASSWORD;
		staff.nickName = "平台运营小美";
		staff.mlsId = "900003";
		staff.avatarImageId = addImage(png(0x2E, 0xCC, 0x71), "image/png", "avatar.png").id;
		accounts.put(staff.id, staff);
		for (Shop shop : shops.values())
			shop.operatorAccountId = shop.serviceAccountId = staff.id;
	}

	private void seed() {
		long now = now();
		long day = TimeUnit.DAYS.toSeconds(1);

		Account seller = new Account();
		seller.id = "100001";
		seller.mobile = SELLER_MOBILE;
		seller.password = SELLER_PASSWORD;
		seller.nickName = "小林买手";
		seller.mlsId = "900001";
		seller.vipLevel = "2";
		seller.countryName = "日本";
		seller.cityName = "东京";
		seller.bankcard = "6222 **** **** 0188";
		seller.avatarImageId = addImage(png(0xE9, 0x4F, 0x6B), "image/png", "avatar.png").id;
		seller.quickReplies.put(newId(), "亲，在的，请问有什么可以帮您？");
		seller.quickReplies.put(newId(), "今天下单，明天就从东京发货哦。");
		accounts.put(seller.id, seller);

		Account buyer = new Account();
		buyer.id = "100002";
		buyer.mobile = BUYER_MOBILE;
		buyer.password = BUYER_PASSWORD;
		buyer.nickName = "买家小王";
		buyer.mlsId = "900002";
		buyer.vipLevel = "1";
		buyer.countryName = "中国";
		buyer.cityName = "上海";
		buyer.avatarImageId = addImage(png(0x4F, 0x8B, 0xE9), "image/png", "avatar.png").id;
		accounts.put(buyer.id, buyer);

		Shop shop = new Shop();
		shop.id = "300001";
		shop.accountId = seller.id;
		shop.name = "东京美妆小铺";
		shop.logoImageId = addImage(png(0xF2, 0xA6, 0x3B), "image/png", "logo.png").id;
		shop.desc = "日本药妆、美妆正品代购，东京直邮。";
		shop.weixin = "tokyo_beauty";
		shop.countryName = "日本";
		shop.cityName = "东京";
		shop.mainCategoryName = "美妆个护";
		shop.contactName = "林小姐";
		shop.contactPhone = SELLER_MOBILE;
		shop.ctime = now - 90 * day;
		shop.cashFund = true;
		shop.certified = true;
		shop.approved = true;
		shops.put(shop.id, shop);
		seller.shopId = shop.id;

		Group group = new Group();
		group.imId = "500001";
		group.higoId = "400001";
		group.shopId = shop.id;
		group.adminAccountId = seller.id;
		group.name = "东京美妆买手群";
		group.headerImageId = addImage(png(0x9B, 0x59, 0xB6), "image/png", "group.png").id;
		group.desc = "每天分享东京药妆店的新品和折扣。";
		group.tags = "美妆,药妆,日本直邮";
		group.country = "日本";
		group.city = "东京";
		group.storeName = "银座店";
		group.advantages = "正品保证，东京直邮";
		group.ctime = shop.ctime;
		group.memberAccountIds.add(seller.id);
		group.memberAccountIds.add(buyer.id);
		groups.put(group.imId, group);

		String[] categoryNames = { "护肤", "彩妆", "药妆" };
		for (int i = 0; i < categoryNames.length; i++) {
			Category c = new Category();
			c.id = newId();
			c.shopId = shop.id;
			c.name = categoryNames[i];
			c.sortOrder = i + 1;
			categories.put(c.id, c);
		}
		List<String> categoryIds = new ArrayList<>(categories.keySet());

		Object[][] goodsSeed = {
				// name, brand, price, stock, status, category index, views yesterday, colour
				{ "雪肌精化妆水 200ml", "雪肌精", "168.00", 30, "1", 0, 56, new int[] { 0xCF, 0xE8, 0xF5 } },
				{ "资生堂红腰子精华 50ml", "资生堂", "520.00", 12, "1", 0, 88, new int[] { 0xD6, 0x2D, 0x3A } },
				{ "CPB 遮瑕膏", "肌肤之钥", "398.00", 8, "1", 1, 23, new int[] { 0xF5, 0xDE, 0xC8 } },
				{ "KATE 眉粉", "KATE", "89.00", 0, "2", 1, 5, new int[] { 0x8B, 0x5E, 0x3C } },
				{ "小林制药 眼药水", "小林制药", "45.00", 100, "1", 2, 17, new int[] { 0x3C, 0x9D, 0xD0 } },
		};
		List<Goods> seededGoods = new ArrayList<>();
		for (Object[] row : goodsSeed) {
			Goods g = new Goods();
			g.id = newId();
			g.shopId = shop.id;
			g.name = (String) row[0];
			g.brandName = (String) row[1];
			g.priceCny = (String) row[2];
			g.stock = (Integer) row[3];
			g.status = (String) row[4];
			g.categoryIds.add(categoryIds.get((Integer) row[5]));
			g.viewsYesterday = (Integer) row[6];
			int[] rgb = (int[]) row[7];
			g.mainImageId = addImage(png(rgb[0], rgb[1], rgb[2]), "image/png", "goods.png").id;
			g.desc = g.brandName + " 日本本土版，" + g.name + "。";
			g.ctime = now - 30 * day + seededGoods.size() * day;
			goods.put(g.id, g);
			seededGoods.add(g);
		}

		// One order in each state of the order tabs; the paid ones and one unpaid were made yesterday.
		Object[][] orderSeed = {
				// status, goods index, quantity, days ago
				{ "1", 0, 1, 1 }, { "2", 1, 1, 1 }, { "2", 4, 3, 1 }, { "5", 2, 1, 3 },
				{ "3", 0, 2, 4 }, { "6", 1, 1, 10 }, { "20", 4, 1, 12 }, { "21", 2, 1, 15 },
		};
		for (Object[] row : orderSeed) {
			Order o = new Order();
			o.id = newId();
			o.sn = "HG" + (20240000000L + Long.parseLong(o.id));
			o.shopId = shop.id;
			o.buyerAccountId = buyer.id;
			Goods g = seededGoods.get((Integer) row[1]);
			o.goodsId = g.id;
			o.quantity = (Integer) row[2];
			o.amount = String.format("%.2f", Double.parseDouble(g.priceCny) * o.quantity);
			o.status = (String) row[0];
			o.ctime = now - (Integer) row[3] * day;
			o.payTime = "1".equals(o.status) ? 0 : o.ctime + 600;
			o.receiverName = "王小明";
			o.receiverMobile = BUYER_MOBILE;
			o.receiverAddress = "上海市徐汇区漕溪北路 88 号";
			orders.put(o.id, o);
			if ("6".equals(o.status)) {
				Bill b = new Bill();
				b.id = newId();
				b.shopId = shop.id;
				b.type = "income";
				b.title = "订单收入 " + o.sn;
				b.amount = o.amount;
				b.orderId = o.id;
				b.ctime = o.ctime + 7 * day;
				bills.put(b.id, b);
			}
		}
		Bill income = new Bill();
		income.id = newId();
		income.shopId = shop.id;
		income.type = "income";
		income.title = "订单收入（历史结算）";
		income.amount = "1280.00";
		income.ctime = now - 40 * day;
		bills.put(income.id, income);
		Bill withdraw = new Bill();
		withdraw.id = newId();
		withdraw.shopId = shop.id;
		withdraw.type = "withdraw";
		withdraw.title = "提现到银行卡 " + seller.bankcard;
		withdraw.amount = "-500.00";
		withdraw.ctime = now - 20 * day;
		bills.put(withdraw.id, withdraw);

		String[][] noticeSeed = {
				{ "1", "平台公告：春季大促报名开始", "春季大促活动现已开放报名，欢迎各位买手参与。", "1" },
				{ "2", "系统通知：您的群圈已审核通过", "恭喜，您的群圈审核已通过，可以开始正式运营。", "1" },
				{ "3", "培训：如何拍出好看的商品图", "本周四晚八点直播培训，讲解商品拍摄技巧。", "0" },
		};
		for (int i = 0; i < noticeSeed.length; i++) {
			Notice n = new Notice();
			n.id = newId();
			n.shopId = shop.id;
			n.type = noticeSeed[i][0];
			n.title = noticeSeed[i][1];
			n.content = noticeSeed[i][2];
			n.read = "1".equals(noticeSeed[i][3]);
			n.ctime = now - (noticeSeed.length - i) * day;
			notices.put(n.id, n);
		}

		ReportEvent event = new ReportEvent();
		event.id = newId();
		event.title = "春季大促";
		event.desc = "报名商品参加春季大促，活动期间享首页推荐。";
		event.registrationStart = now - 2 * day;
		event.registrationEnd = now + 5 * day;
		reportEvents.put(event.id, event);

		banks.add(new String[] { "中国工商银行", "ICBC" });
		banks.add(new String[] { "中国建设银行", "CCB" });
		banks.add(new String[] { "招商银行", "CMB" });
		currencies.add(new String[] { "1", "人民币", "CNY", "￥", "1" });
		currencies.add(new String[] { "2", "美元", "USD", "$", "7.1" });
		currencies.add(new String[] { "3", "日元", "JPY", "円", "0.048" });
		helpIconImageId = addImage(png(0x2E, 0xCC, 0x71), "image/png", "help.png").id;
		moreIconImageId = addImage(png(0xE6, 0x7E, 0x22), "image/png", "more.png").id;

		release.versionCode = 1;
		release.versionName = "1.0";
		release.feature = "";

		// A chat between the buyer and the seller, and a message in the seller's group.
		Message m1 = addMessage("text", "你好，雪肌精化妆水还有货吗？", buyer.mlsId, seller.mlsId, "0", "");
		m1.timestamp = now - 3600;
		m1.readBy.add(seller.mlsId);
		Message m2 = addMessage("text", "有的，今天下单明天发货。", seller.mlsId, buyer.mlsId, "0", shop.id);
		m2.timestamp = now - 3500;
		m2.readBy.add(buyer.mlsId);
		Message m3 = addMessage("text", "那我再买一瓶眼药水，可以一起发吗？", buyer.mlsId, seller.mlsId, "0", "");
		m3.timestamp = now - 600;
		Message m4 = addMessage("text", "群里有人试过红腰子精华吗？", buyer.mlsId, group.imId, group.imId, "");
		m4.timestamp = now - 1200;
	}

	// ---- a solid-colour PNG for the seeded pictures -----------------------------------------

	/** A 64x64 PNG of one colour. */
	public static byte[] png(int r, int g, int b) {
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[p++] = (byte) r;
				raw[p++] = (byte) g;
				raw[p++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished())
			zipped.write(buf, 0, deflater.deflate(buf));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		ByteBuffer header = ByteBuffer.allocate(13);
		header.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", header.array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
