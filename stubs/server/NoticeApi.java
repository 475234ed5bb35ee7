// stubs/: the stand-in for the app's servers (see StandInServer) - platform notices.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Platform notices: the lists of the notice screens (notice/get_list, and
 * notice/noticeList by notice_type 1 public, 2 system, 3 training) and notice/read, which marks
 * one read, so notice/get_unread and the main screen's banner (home/IndexMerchantData) drop it.
 * The notices are the Store's; each opens the stand-in's page /web/notice/&lt;id&gt;.
 */
final class NoticeApi {

	private NoticeApi() {
	}

	static void register(StandInServer s) {
		s.route("notice/get_list", NoticeApi::allNotices);
		s.route("notice/noticeList", NoticeApi::noticesOfType);
		s.route("notice/read", NoticeApi::read);
	}

	/**
	 * shop_id (else the caller's), p, size -> NoticeListResponse {list, total, size, p}, newest
	 * first; c_time in seconds (ActivityChatNotice's rows format it).
	 */
	private static JsonElement allNotices(Request r) {
		return page(r, null);
	}

	/** shop_id, notice_type, p, size: the same, of one type; c_time as a date (ActivityChatNoticeNew's rows show it as it comes). */
	private static JsonElement noticesOfType(Request r) {
		return page(r, r.param("notice_type"));
	}

	private static JsonElement page(Request r, String type) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StandInServer s = r.server();
		List<Store.Notice> notices = s.store().noticesOf(r.param("shop_id", r.account.shopId));
		if (type != null && !type.isEmpty())
			notices.removeIf(n -> !type.equals(n.type));
		notices.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		int p = Math.max(1, r.intParam("p", 1)), size = Math.max(1, r.intParam("size", 10));
		JsonArray list = new JsonArray();
		for (Store.Notice n : ShopApi.page(notices, p, size))
			list.add(obj("n_id", n.id, "title", n.title, "content", n.content, "c_time",
					type == null ? String.valueOf(n.ctime) : date.format(new Date(n.ctime * 1000)), "icon",
					"", "url", s.webUrl("notice/" + n.id), "is_read", n.read ? "1" : "0", "status", n.read ? "1" : "0",
					"notice_type", n.type));
		return ok(obj("list", list, "total", notices.size(), "size", size, "p", p));
	}

	/** n_id: marks that notice read. */
	private static JsonElement read(Request r) {
		Store.Notice n = r.store().notices.get(r.param("n_id", r.param("notice_id")));
		if (n == null || !n.shopId.equals(r.param("shop_id", r.account.shopId)))
			return fail(1, "公告不存在");
		n.read = true;
		return ok();
	}
}
