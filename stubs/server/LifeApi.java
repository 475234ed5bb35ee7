// stubs/: the stand-in for the app's servers (see StandInServer) - life posts and their comments.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The life circle: posting (life/create), the shop's post list and a post's detail,
 * deleting a post, comments (add, list, delete, report) and the seller's inbox of comments and
 * likes. Posts and likes are kept in {@link State}; comments are the Store's lifeComments, so the
 * session list's life entry (life/individual_message_count) counts them; reported comments go to
 * Store.reports (path life/report_comment). A comment pushes
 * sysmsgPush {type: comment} to the one it is for (the post's author, or the person replied to);
 * reading the comment inbox marks them read.
 */
final class LifeApi {

	private LifeApi() {
	}

	static final class Post {
		String id, shopId, accountId, text, position, lat, lon;
		long ctime;
		final List<String> imageIds = new ArrayList<>();
		/** account id -> when it liked the post. */
		final Map<String, Long> likes = new LinkedHashMap<>();
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		final Map<String, Post> posts = new LinkedHashMap<>();
		/** comment id -> the account it replies to (only comments that are replies). */
		final Map<String, String> replyTo = new LinkedHashMap<>();

		/** One post of each seeded shop, liked and commented on by another account. */
		State(Store store) {
			long now = Store.now();
			for (Store.Shop shop : store.shops.values()) {
				Post p = new Post();
				p.id = store.newId();
				p.shopId = shop.id;
				p.accountId = shop.accountId;
				p.text = "今天去银座扫货，新到的防晒霜已经上架啦～";
				p.position = shop.cityName;
				p.lat = "";
				p.lon = "";
				p.ctime = now - 2 * 86400;
				p.imageIds.add(store.addImage(Store.png(0xF7, 0xC5, 0x9F), "image/png", "life1.png").id);
				p.imageIds.add(store.addImage(Store.png(0xA3, 0xD9, 0xC9), "image/png", "life2.png").id);
				posts.put(p.id, p);
				for (Store.Account fan : store.accounts.values()) {
					if (fan.id.equals(shop.accountId))
						continue;
					p.likes.put(fan.id, now - 86400);
					Store.Account owner = store.accounts.get(shop.accountId);
					if (owner != null)
						owner.unreadLikes++;
					Store.LifeComment c = new Store.LifeComment();
					c.id = store.newId();
					c.lifeId = p.id;
					c.fromAccountId = fan.id;
					c.toAccountId = shop.accountId;
					c.content = "防晒霜是哪个牌子的？可以代购吗？";
					c.ctime = now - 80000;
					store.lifeComments.add(c);
					break;
				}
			}
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}
	}

	static void register(StandInServer s) {
		State.of(s.store());
		s.route("life/create", LifeApi::create);
		s.route("life/shop_life_list", LifeApi::shopLifeList);
		s.route("life/get_detail", LifeApi::detail);
		s.route("life/delete", LifeApi::delete);
		s.route("life/add_comment", LifeApi::addComment);
		s.route("life/detail_comment_list", LifeApi::commentList);
		s.route("life/delete_comment", LifeApi::deleteComment);
		s.route("life/report_comment", LifeApi::reportComment);
		s.route("life/individual_comment_list", LifeApi::myComments);
		s.route("life/get_shop_life_favorite_list", LifeApi::myLikes);
		s.route("life/clean_shop_life_favorite_list", LifeApi::clearLikes);
		s.route("place/around", LifeApi::placesAround);
		s.route("basic/info", LifeApi::basicInfo);
	}

	/** What a comment can be reported for: life/report_comment's type, and the text the app lists. */
	static final String[][] REPORT_TYPES = { { "1", "垃圾广告" }, { "2", "色情低俗" }, { "3", "人身攻击" }, { "4", "其他" } };

	/**
	 * basic/info: the device report is kept in Store.reports like the other reports; the reply
	 * carries comment_report_type [{report_type, text}], which the app keeps (prefs key_base_info)
	 * for reporting a life comment.
	 */
	private static JsonElement basicInfo(Request r) {
		Map<String, String> entry = new LinkedHashMap<>();
		for (String name : r.params.keySet())
			entry.put(name, r.param(name));
		entry.put("path", r.path);
		r.store().reports.add(entry);
		JsonArray types = new JsonArray();
		for (String[] t : REPORT_TYPES)
			types.add(obj("report_type", t[0], "text", t[1]));
		return ok(obj("comment_report_type", types));
	}

	/** How many posts a shop has (the buyer-circle page's lifeNums). */
	static int postCount(Store store, String shopId) {
		int n = 0;
		for (Post p : State.of(store).posts.values())
			if (p.shopId.equals(shopId))
				n++;
		return n;
	}

	// ---- posts ---------------------------------------------------------------------------------

	/** text (not blank), images (comma separated image ids), position, lat, lon -> LifeResponse {life_id}. */
	private static JsonElement create(Request r) {
		Store store = r.store();
		Store.Shop shop = store.shopOf(r.account);
		if (shop == null)
			return fail(1, "开店后才能发布生活");
		Post p = new Post();
		for (String part : r.param("images").split(",")) {
			String id = ShopApi.imageIdOf(store, part);
			if (id != null)
				p.imageIds.add(id);
		}
		if (p.imageIds.isEmpty())
			return fail(1, "请至少上传1张图片");
		if (r.param("text").trim().isEmpty())
			return fail(1, "生活内容不能为空");
		p.id = store.newId();
		p.shopId = shop.id;
		p.accountId = r.account.id;
		p.text = r.param("text");
		p.position = r.param("position");
		p.lat = r.param("lat");
		p.lon = r.param("lon");
		p.ctime = Store.now();
		State.of(store).posts.put(p.id, p);
		return ok(obj("life_id", p.id, "id", p.id));
	}

	/** shop_id (else the caller's), p, size -> LifeListResponse {total, list}, newest first. */
	private static JsonElement shopLifeList(Request r) {
		Store store = r.store();
		String shopId = r.param("shop_id", r.account.shopId);
		List<Post> list = new ArrayList<>();
		for (Post p : State.of(store).posts.values())
			if (p.shopId.equals(shopId))
				list.add(p);
		list.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		JsonArray lives = new JsonArray();
		for (Post p : ShopApi.page(list, r.intParam("p", 1), r.intParam("size", 10)))
			lives.add(postJson(r.server(), p));
		return ok(obj("total", list.size(), "list", lives));
	}

	/** ids (the first is used) -> LifeDetailResponse {data: post}; also what the group chat's life card reads. */
	private static JsonElement detail(Request r) {
		Post p = State.of(r.store()).posts.get(r.param("ids").split(",")[0].trim());
		if (p == null)
			return fail(1, "该生活已被删除");
		return ok(postJson(r.server(), p));
	}

	/** life_id: the author only; its comments go with it. */
	private static JsonElement delete(Request r) {
		Store store = r.store();
		State state = State.of(store);
		Post p = state.posts.get(r.param("life_id"));
		if (p == null)
			return fail(1, "该生活已被删除");
		if (!p.accountId.equals(r.account.id))
			return fail(1, "只能删除自己发布的生活");
		state.posts.remove(p.id);
		store.lifeComments.removeIf(c -> c.lifeId.equals(p.id));
		return ok();
	}

	/** A post as life.model.Life reads it (plus title and images[].image_middle for the group chat card). */
	private static JsonObject postJson(StandInServer s, Post p) {
		Store store = s.store();
		JsonArray images = new JsonArray();
		for (String id : p.imageIds)
			images.add(ShopApi.imageJson(s, id));
		JsonArray fans = new JsonArray();
		for (String accountId : p.likes.keySet()) {
			Store.Account a = store.accounts.get(accountId);
			if (a != null)
				fans.add(obj("account_id", a.id, "avatar", s.imageUrl(a.avatarImageId)));
		}
		List<Store.LifeComment> comments = commentsOf(store, p.id);
		JsonArray firstComments = new JsonArray();
		for (Store.LifeComment c : ShopApi.page(comments, 1, 3))
			firstComments.add(commentJson(s, c));
		Store.Group g = store.groupOfShop(p.shopId);
		Store.Account author = store.accounts.get(p.accountId);
		String image = p.imageIds.isEmpty() ? "" : s.imageUrl(p.imageIds.get(0));
		return obj("life_id", p.id, "text", p.text, "title", p.text, "shop_id", p.shopId, "account_id", p.accountId,
				"nick_name", author == null ? "" : author.nickName, "hearts_num", p.likes.size(), "images", images, "ctime",
				p.ctime, "favorite", obj("total", fans.size(), "list", fans), "comment_list",
				obj("total", comments.size(), "list", firstComments), "position", p.position, "share_info",
				obj("shareImage", image, "shareTitle", g == null ? "生活" : g.name + "的生活", "shareDesc", p.text, "shareUrl",
						s.webUrl("life/" + p.id)),
				"group_info", g == null ? null
						: obj("group_id", g.higoId, "group_name", g.name, "group_header", s.imageUrl(g.headerImageId)));
	}

	// ---- comments ------------------------------------------------------------------------------

	/** A post's comments, newest first. */
	private static List<Store.LifeComment> commentsOf(Store store, String lifeId) {
		List<Store.LifeComment> list = new ArrayList<>();
		for (Store.LifeComment c : store.lifeComments)
			if (c.lifeId.equals(lifeId))
				list.add(c);
		list.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		return list;
	}

	/** A comment as life.model.LifeComment reads it (and the inbox's CommentItem). */
	private static JsonObject commentJson(StandInServer s, Store.LifeComment c) {
		Store store = s.store();
		Store.Account from = store.accounts.get(c.fromAccountId);
		String replyTo = State.of(store).replyTo.get(c.id);
		Store.Account to = replyTo == null ? null : store.accounts.get(replyTo);
		Post p = State.of(store).posts.get(c.lifeId);
		return obj("id", Long.parseLong(c.id), "relation_id", c.lifeId, "content", c.content, "account_id", c.fromAccountId,
				"account_avatar", from == null ? "" : s.imageUrl(from.avatarImageId), "account_nick_name",
				from == null ? "" : from.nickName, "account_vip_livel", from == null ? 0 : Integer.parseInt(from.vipLevel),
				"account_vip_level", from == null ? "0" : from.vipLevel, "create_time", c.ctime, "to_account_id",
				to == null ? "0" : to.id, "to_account_avatar", to == null ? "" : s.imageUrl(to.avatarImageId),
				"to_account_nick_name", to == null ? "" : to.nickName, "life_image",
				p == null || p.imageIds.isEmpty() ? "" : s.imageUrl(p.imageIds.get(0)));
	}

	/**
	 * to_account_id (the person replied to, "0" for none), content, relation_id (the post),
	 * shop_id -> BooleanResponse {data: true}. The comment is for the one replied to, else the
	 * post's author; that one gets sysmsgPush {type: comment, ext: {msg, timestamp, nickname}}.
	 */
	private static JsonElement addComment(Request r) {
		Store store = r.store();
		Post p = State.of(store).posts.get(r.param("relation_id"));
		if (p == null)
			return fail(1, "该生活已被删除");
		String content = r.param("content").trim();
		if (content.isEmpty())
			return fail(1, "评论内容不能为空");
		String target = r.param("to_account_id");
		Store.Account replied = "0".equals(target) ? null : store.accounts.get(target);
		Store.LifeComment c = new Store.LifeComment();
		c.id = store.newId();
		c.lifeId = p.id;
		c.fromAccountId = r.account.id;
		c.toAccountId = replied != null ? replied.id : p.accountId;
		c.content = content;
		c.ctime = Store.now();
		c.read = c.toAccountId.equals(r.account.id);
		store.lifeComments.add(c);
		if (replied != null)
			State.of(store).replyTo.put(c.id, replied.id);
		Store.Account receiver = store.accounts.get(c.toAccountId);
		if (receiver != null && !c.read) {
			final String mlsId = receiver.mlsId;
			final JsonObject push = obj("type", "comment", "ext", obj("msg", content, "timestamp", c.ctime, "nickname",
					r.account.nickName, "relation_id", p.id));
			final PushServer pushServer = r.server().push();
			r.afterReply(() -> pushServer.push(mlsId, "sysmsgPush", push));
		}
		JsonObject reply = ok(new JsonPrimitive(true));
		reply.addProperty("comment_id", c.id);
		return reply;
	}

	/** relation_id, p, size -> life.model.CommentListResponse {total, list}, newest first. */
	private static JsonElement commentList(Request r) {
		List<Store.LifeComment> comments = commentsOf(r.store(), r.param("relation_id"));
		JsonArray list = new JsonArray();
		for (Store.LifeComment c : ShopApi.page(comments, r.intParam("p", 1), r.intParam("size", 30)))
			list.add(commentJson(r.server(), c));
		return ok(obj("total", comments.size(), "list", list));
	}

	/** comment_id: by its writer or the post's author. */
	private static JsonElement deleteComment(Request r) {
		Store store = r.store();
		Store.LifeComment c = comment(store, r.param("comment_id"));
		if (c == null)
			return fail(1, "评论不存在");
		Post p = State.of(store).posts.get(c.lifeId);
		if (!c.fromAccountId.equals(r.account.id) && (p == null || !p.accountId.equals(r.account.id)))
			return fail(1, "不能删除别人的评论");
		store.lifeComments.remove(c);
		State.of(store).replyTo.remove(c.id);
		return ok();
	}

	private static JsonElement reportComment(Request r) {
		Store.LifeComment c = comment(r.store(), r.param("comment_id"));
		if (c == null)
			return fail(1, "评论不存在");
		String type = r.param("type");
		boolean known = false;
		for (String[] t : REPORT_TYPES)
			known |= t[0].equals(type);
		if (!known)
			return fail(1, "请选择举报原因");
		Map<String, String> entry = new LinkedHashMap<>();
		entry.put("path", r.path);
		entry.put("from", r.account.id);
		entry.put("comment_id", c.id);
		entry.put("type", type);
		r.store().reports.add(entry);
		return ok();
	}

	private static Store.LifeComment comment(Store store, String id) {
		for (Store.LifeComment c : store.lifeComments)
			if (c.id.equals(id))
				return c;
		return null;
	}

	// ---- the comment and like inbox ------------------------------------------------------------

	/** p, size -> message_center.CommentListResponse of the comments for the caller; they count as read now. */
	private static JsonElement myComments(Request r) {
		Store store = r.store();
		List<Store.LifeComment> mine = new ArrayList<>();
		for (Store.LifeComment c : store.lifeComments)
			if (c.toAccountId.equals(r.account.id) && !c.fromAccountId.equals(r.account.id))
				mine.add(c);
		mine.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		JsonArray list = new JsonArray();
		for (Store.LifeComment c : ShopApi.page(mine, r.intParam("p", 1), r.intParam("size", 20))) {
			list.add(commentJson(r.server(), c));
			c.read = true;
		}
		return ok(obj("total", mine.size(), "list", list));
	}

	/** p, size -> the likes of the caller's posts, newest first, in the same shape. */
	private static JsonElement myLikes(Request r) {
		StandInServer s = r.server();
		Store store = s.store();
		List<Object[]> likes = new ArrayList<>();
		for (Post p : State.of(store).posts.values())
			if (p.accountId.equals(r.account.id))
				for (Map.Entry<String, Long> like : p.likes.entrySet())
					likes.add(new Object[] { p, like.getKey(), like.getValue() });
		likes.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
		JsonArray list = new JsonArray();
		for (Object[] like : ShopApi.page(likes, r.intParam("p", 1), r.intParam("size", 20))) {
			Post p = (Post) like[0];
			Store.Account fan = store.accounts.get((String) like[1]);
			list.add(obj("relation_id", p.id, "content", "赞了你的生活", "account_nick_name", fan == null ? "" : fan.nickName,
					"account_avatar", fan == null ? "" : s.imageUrl(fan.avatarImageId), "account_vip_level",
					fan == null ? "0" : fan.vipLevel, "create_time", String.valueOf(like[2]), "life_image",
					p.imageIds.isEmpty() ? "" : s.imageUrl(p.imageIds.get(0)), "to_account_id", r.account.id,
					"to_account_nick_name", r.account.nickName));
		}
		return ok(obj("total", likes.size(), "list", list));
	}

	/** The likes so far count as seen (life/individual_message_count zan_count drops to 0). */
	private static JsonElement clearLikes(Request r) {
		r.account.unreadLikes = 0;
		return ok();
	}

	// ---- places --------------------------------------------------------------------------------

	/** latitude/lat, longitude/lon -> PoiResponse {data: [{name, address, latitude, longitude}]}: a few places near it. */
	private static JsonElement placesAround(Request r) {
		double lat, lng;
		try {
			lat = Double.parseDouble(r.param("latitude", r.param("lat", "35.6895")));
			lng = Double.parseDouble(r.param("longitude", r.param("lon", "139.6917")));
		} catch (NumberFormatException e) {
			lat = 35.6895;
			lng = 139.6917;
		}
		String[][] names = { { "附近的咖啡店", "步行 2 分钟" }, { "车站", "步行 5 分钟" }, { "购物中心", "步行 8 分钟" } };
		JsonArray list = new JsonArray();
		for (int i = 0; i < names.length; i++)
			list.add(obj("name", names[i][0], "address", names[i][1], "latitude", String.format("%.6f", lat + 0.001 * (i + 1)),
					"longitude", String.format("%.6f", lng + 0.001 * (i + 1))));
		return ok(list);
	}
}
