// stubs/: the stand-in for the app's servers (see StandInServer) - account extras.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The account calls besides login: SMS codes (verifycode/shop_sms), registering
 * (account/buyer_Register), the country of a location, resetting or changing the password
 * (account/reset_password), logging out (account/logout: the token stops working, so later calls
 * get 40001/9004 and the app signs out) and the address list the password screens read after a
 * reset. No SMS goes anywhere: a code is kept in {@link State#codes} and printed on stderr.
 */
public final class AccountApi {

	/** A refused account call: any code the app does not kick out on; it toasts message. */
	static final int REFUSED = 10002;

	private AccountApi() {
	}

	/** What the Store has no place for; one per Store (Store.area). */
	static final class State {
		/** mobile -> the last SMS code sent to it (used up by a successful register or reset). */
		final Map<String, String> codes = new LinkedHashMap<>();
		/** Invite codes the platform's business operators hand out; a company registers with one. */
		final Set<String> inviteCodes = new LinkedHashSet<>(List.of("HG2024", "TOKYO88"));
		private final Random random = new Random();

		State(Store store) {
		}

		static State of(Store store) {
			return store.area(State.class, State::new);
		}
	}

	/** The code last sent to the mobile and not yet used, or null (what the seller reads in the SMS). */
	public static String sentCode(Store store, String mobile) {
		synchronized (store) {
			return State.of(store).codes.get(mobile);
		}
	}

	/** Some places the register screens may send (lng, lat): the nearest gives country, code and city. */
	private static final Object[][] PLACES = { { "中国", "China", "+86", "北京", 116.40, 39.90 },
			{ "中国", "China", "+86", "上海", 121.47, 31.23 }, { "中国", "China", "+86", "广州", 113.26, 23.13 },
			{ "日本", "Japan", "+81", "东京", 139.69, 35.69 }, { "日本", "Japan", "+81", "大阪", 135.50, 34.69 },
			{ "韩国", "Korea", "+82", "首尔", 126.98, 37.57 }, { "美国", "United States", "+1", "纽约", -74.00, 40.71 },
			{ "法国", "France", "+33", "巴黎", 2.35, 48.86 }, { "澳大利亚", "Australia", "+61", "悉尼", 151.21, -33.87 } };

	static void register(StandInServer s) {
		State.of(s.store());
		s.route("verifycode/shop_sms", AccountApi::sendCode);
		s.route("account/get_CountrycodeInfo", AccountApi::countryCode);
		s.route("account/buyer_Register", AccountApi::registerAccount);
		s.route("account/reset_password", AccountApi::resetPassword);
		s.route("account/logout", AccountApi::logout);
		s.route("address/get_list", AccountApi::addressList);
	}

	/** mobile, source (register | reset_password): a new 6-digit code for that mobile. */
	private static JsonElement sendCode(Request r) {
		Store store = r.store();
		String mobile = r.param("mobile").trim();
		String source = r.param("source");
		if (mobile.isEmpty())
			return fail(REFUSED, "请输入手机号");
		Store.Account existing = store.accountByMobile(mobile);
		if ("register".equals(source) && existing != null)
			return fail(REFUSED, "该手机号已注册，请直接登录");
		if (!"register".equals(source) && existing == null)
			return fail(REFUSED, "该手机号尚未注册");
		State state = State.of(store);
		String code = String.format("%06d", state.random.nextInt(1000000));
		state.codes.put(mobile, code);
		System.err.println("[stand-in] SMS code for " + mobile + " (" + source + "): " + code);
		return ok();
	}

	/** lng, lat -> the country (Chinese and English name, dialling code) and city of the nearest known place. */
	private static JsonElement countryCode(Request r) {
		double lng, lat;
		try {
			lng = Double.parseDouble(r.param("lng", "0"));
			lat = Double.parseDouble(r.param("lat", "0"));
		} catch (NumberFormatException e) {
			lng = lat = 0;
		}
		Object[] best = PLACES[1];
		if (lng != 0 || lat != 0) {
			double bestDistance = Double.MAX_VALUE;
			for (Object[] place : PLACES) {
				double dx = lng - (Double) place[4], dy = lat - (Double) place[5];
				if (dx * dx + dy * dy < bestDistance) {
					bestDistance = dx * dx + dy * dy;
					best = place;
				}
			}
		}
		boolean known = lng != 0 || lat != 0;
		return ok(obj("country_name", best[0], "country_name_chinese", best[0], "country_name_en", best[1],
				"telphone_code", best[2], "city_name", known ? best[3] : ""));
	}

	/**
	 * mobile, telphone_code, password, verifycode (+ country_name, city_name, shop_weixin,
	 * business_flag, inviteCode...): a new account without a shop, signed in (AccountInfoModel like
	 * login). A company (business_flag 1) needs an invite code the stand-in holds; a code sent is
	 * checked in any case.
	 */
	private static JsonElement registerAccount(Request r) {
		Store store = r.store();
		String mobile = r.param("mobile").trim();
		String password = r.param("password");
		if (mobile.isEmpty() || password.isEmpty())
			return fail(REFUSED, "请填写手机号和密码");
		if (store.accountByMobile(mobile) != null)
			return fail(REFUSED, "该手机号已注册，请直接登录");
		String business = "1".equals(r.param("business_flag")) ? "1" : "0";
		String invite = r.param("inviteCode").trim();
		if ("1".equals(business) && invite.isEmpty())
			return fail(REFUSED, "请输入邀请码");
		if (!invite.isEmpty() && !State.of(store).inviteCodes.contains(invite))
			return fail(REFUSED, "邀请码错误");
		String error = useCode(store, mobile, r.param("verifycode"));
		if (error != null)
			return fail(REFUSED, error);
		Store.Account a = new Store.Account();
		a.businessFlag = business;
		a.inviteCode = invite;
		a.weixin = r.param("shop_weixin").trim();
		a.id = store.newId();
		a.mobile = mobile;
		a.password = password;
		a.mlsId = "9" + a.id;
		a.nickName = "买手" + mobile.substring(Math.max(0, mobile.length() - 4));
		a.countryName = r.param("country_name");
		a.cityName = r.param("city_name");
		a.avatarImageId = store.addImage(Store.png(0x7F, 0x8C, 0x8D), "image/png", "avatar.png").id;
		store.accounts.put(a.id, a);
		return StartFlowApi.signedIn(r, a);
	}

	/** mobile, password, verifycode: the new password, and a new token (AccountInfoModel like login). */
	private static JsonElement resetPassword(Request r) {
		Store store = r.store();
		String mobile = r.param("mobile").trim();
		String password = r.param("password");
		Store.Account a = store.accountByMobile(mobile);
		if (a == null)
			return fail(REFUSED, "该手机号尚未注册");
		if (password.isEmpty())
			return fail(REFUSED, "请输入新密码");
		String error = useCode(store, mobile, r.param("verifycode"));
		if (error != null)
			return fail(REFUSED, error);
		a.password = password;
		return StartFlowApi.signedIn(r, a);
	}

	/** Checks the code sent to the mobile and uses it up; a message when it does not match. */
	private static String useCode(Store store, String mobile, String code) {
		String sent = State.of(store).codes.get(mobile);
		if (sent == null)
			return "请先获取验证码";
		if (!sent.equals(code.trim()))
			return "验证码错误";
		State.of(store).codes.remove(mobile);
		return null;
	}

	/** The token of the call stops working (LoginGson {account_id, token}). */
	private static JsonElement logout(Request r) {
		r.store().tokens.remove(r.token());
		return ok(obj("account_id", r.account.id, "token", ""));
	}

	/** p, size -> the shop's return addresses as AddressListResponse {list[{address_id}], default_address_id}. */
	private static JsonElement addressList(Request r) {
		Store store = r.store();
		JsonArray list = new JsonArray();
		String defaultId = "";
		Store.Shop shop = store.shopOf(r.account);
		if (shop != null) {
			ShopApi.State shopState = ShopApi.State.of(store);
			defaultId = shopState.defaultAddress.getOrDefault(shop.id, "");
			for (ShopApi.Address a : ShopApi.page(ShopApi.sortedAddresses(shopState, shop.id), r.intParam("p", 1),
					r.intParam("size", 30)))
				list.add(obj("address_id", a.id, "name", a.name, "mobile", a.mobile, "address", ShopApi.fullAddress(a)));
		}
		return ok(obj("list", list, "default_address_id", defaultId));
	}
}
