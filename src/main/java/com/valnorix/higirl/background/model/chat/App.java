/*
 * Holds an app entry's descriptive data (ids, package name, links, custom markers) and converts it
 * to and from org.json objects. fromJson builds an instance from server keys, toJson writes a
 * subset of them back, and compareTo orders entries for list display by type and then message
 * count. getOtherApp makes entries that carry only a type and a label, so one sorted list can mix
 * text rows and app rows. isChangba and isWeixin classify an entry by its package name or
 * customMark.
 */
package com.valnorix.higirl.background.model.chat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏模型
 */
public class App implements Serializable, Comparable<App> {

	private static final long serialVersionUID = 3024393013990047162L;

	// APP的ID
	public String appId;

	// 包名关键字
	public String packageName;

	// 应用名称
	public String name;

	// 应用是否开启
	private String enabled;

	// UMENG应用ID
	public String umengId;

	// APP描述信息
	public String desc;

	// APPICON
	public String iconUrl;

	// 背景图片
	public String backgroundUrl;

	// 下载地址
	public String downloadUrl;

	// 聊天室jid
	public String jid;

	// 定制特征
	public long customFeature;

	// 定制关键字
	public String customMark;

	// 最后修改时间
	public long mills;

	// 默认特征码
	public String defaultFeature;

	/**
	 * Filled from the "mf_gl" key and written back under the same key.
	 */
	public String mf_gl;

	public String show_float;

	public String toggle;

	/**
	 * Not read or written by any method in this class.
	 */
	public Object tag;

	/**
	 * Only used as the second sort key in compareTo.
	 */
	public int msgcount;

	public static final int FROM_FLOATING = 1; // 浮悬球中加入的游戏
	public static final int FROM_LAUNHCER = 2; // 桌面加入的游戏

	// 游戏来源
	public int fromWhere = FROM_FLOATING;

	/** 假游戏同类游戏的热门标题 */
	public final static int TYPE_HOT_TEXT = 1;
	/** 假游戏同类游戏的热门列表 */
	public final static int TYPE_HOT_APP = 2;
	/** 假游戏在玩游戏的标题 */
	public final static int TYPE_START_TEXT = 3;
	/** 假游戏在玩游戏的列表 */
	public final static int TYPE_START_APP_LIST = 4;
	/** 游戏在玩游戏的一层title标题 */
	public final static int TYPE_PLAY_TEXT = 5;
	/** 游戏在玩游戏的真游戏数据 */
	public final static int TYPE_PLAY_APP = 6;
	/** 游戏在玩游戏的空 */
	public final static int TYPE_PLAY_EMPTY = 7;

	/**
	 * Picks the row kind from the TYPE_ constants; real apps default to TYPE_PLAY_APP, and
	 * compareTo sorts on it first.
	 */
	public int type = TYPE_PLAY_APP;

	public App() {

	}

	public App(String ownPackageName) {
		this.packageName = ownPackageName;
	}

	/**
	 * Returns null if the text is not valid JSON; the exception is only printed, so callers must
	 * check for null.
	 */
	public static App fromJson(String json) {
		App app = null;
		try {
			app = fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * A null object gives null. Missing keys do not fail: optString gives an empty string and
	 * optLong gives 0. type, fromWhere, msgcount and tag are not read from JSON and keep their
	 * defaults.
	 */
	public static App fromJson(JSONObject jsonobj) {
		App appInfo = null;
		if (jsonobj == null) {
			appInfo = null;
		} else {
			appInfo = new App();
			appInfo.appId = jsonobj.optString("appid");
			appInfo.packageName = jsonobj.optString("pkg");
			appInfo.name = jsonobj.optString("name");
			appInfo.enabled = jsonobj.optString("enable");
			appInfo.umengId = jsonobj.optString("umeng_id");
			appInfo.desc = jsonobj.optString("desc");
			appInfo.iconUrl = jsonobj.optString("logo");
			appInfo.backgroundUrl = jsonobj.optString("background");
			appInfo.downloadUrl = jsonobj.optString("download_url");
			appInfo.jid = jsonobj.optString("jid");
			appInfo.customFeature = jsonobj.optLong("custom_feature");
			appInfo.customMark = jsonobj.optString("custom_mark");
			appInfo.mf_gl = jsonobj.optString("mf_gl");
			appInfo.show_float = jsonobj.optString("show_float");
			appInfo.toggle = jsonobj.optString("toggle");
			appInfo.mills = jsonobj.optLong("mills");
			appInfo.defaultFeature = jsonobj.optString("def_f");
		}
		return appInfo;
	}

	/**
	 * Returns null for a null app. customFeature, type, fromWhere and msgcount are not written,
	 * and "f" is always an empty array, so feeding this output into fromJson gives customFeature
	 * 0.
	 */
	public static JSONObject toJson(App appInfo) {

		JSONObject jsonobj = null;
		if (appInfo == null) {
			jsonobj = null;
		} else {

			jsonobj = new JSONObject();
			try {
				jsonobj.put("appid", appInfo.appId);
				jsonobj.put("pkg", appInfo.packageName);
				jsonobj.put("name", appInfo.name);
				jsonobj.put("enable", appInfo.enabled);
				jsonobj.put("def_f", appInfo.defaultFeature);
				jsonobj.put("umeng_id", appInfo.umengId);
				jsonobj.put("desc", appInfo.desc);
				jsonobj.put("logo", appInfo.iconUrl);
				jsonobj.put("background", appInfo.backgroundUrl);
				jsonobj.put("download_url", appInfo.downloadUrl);
				jsonobj.put("jid", appInfo.jid);
				jsonobj.put("custom_mark", appInfo.customMark);
				jsonobj.put("mf_gl", appInfo.mf_gl);
				jsonobj.put("show_float", appInfo.show_float);
				jsonobj.put("toggle", appInfo.toggle);
				jsonobj.put("mills", appInfo.mills);
				JSONArray arr = new JSONArray();
				jsonobj.put("f", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonobj;
	}

	/**
	 * Appending a null packageName to the buffer gives the text "null", not null.
	 */
	public String toKey() {
		StringBuffer sb = new StringBuffer();
		return sb.append(packageName).toString();
	}

	/**
	 * Same as toKey but built from appId.
	 */
	public String toKeyId() {
		StringBuffer sb = new StringBuffer();
		return sb.append(appId).toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof App)) {
			return false;
		}
		App other = (App) o;
		// Equality depends on appId alone, so two entries with the same appId but different
		// packages count as equal.
		return this.appId == null ? other.appId == null : this.appId.equals(other.appId);
	}

	@Override
	public String toString() {
		return "ID(" + appId + "),APP(" + packageName + "),lastupdate="
				+ mills + ",enabled=" + enabled + ",features=" + ",toggle="
				+ toggle;
	}

	/**
	 * Builds an entry with only type and name set, used for text or empty rows in a list sorted
	 * with compareTo.
	 */
	public static App getOtherApp(int type, String text) {
		App other = new App();
		other.type = type;
		other.name = text;
		return other;
	}

	/**
	 * Ascending by type, then descending by msgcount. For example, types 3 and 6 put the type 3
	 * entry first; two entries of type 6 with msgcount 5 and 2 put the one with 5 first.
	 */
	@Override
	public int compareTo(App arg0) {

		if (this.type > arg0.type) {
			return 1;
		} else if (this.type < arg0.type) {
			return -1;
		} else {
			if (this.msgcount > arg0.msgcount) {
				return -1;
			} else if (this.msgcount < arg0.msgcount) {
				return 1;
			} else if (this.msgcount == arg0.msgcount) {
				return 0;
			}
		}

		return 0;
	}

	final static String CHANGBA_MARK = "changba";
	final static String WEIXIN_MARK = "weixin";

	/**
	 * True only when customMark is exactly "changba"; a null app gives false.
	 */
	public static boolean isChangba(App chatGameInterface) {
		if (chatGameInterface == null) {
			return false;
		} else {
			return CHANGBA_MARK.equals(chatGameInterface.customMark);
		}
	}

	/**
	 * True if the package name is com.tencent.mm, or else if customMark is "weixin"; a null app
	 * gives false.
	 */
	public static boolean isWeixin(App chatGameInterface) {
		if (chatGameInterface != null
				&& "com.tencent.mm".equals(chatGameInterface.packageName)) {
			return true;
		} else {
			return (chatGameInterface != null && WEIXIN_MARK
					.equals(chatGameInterface.customMark));
		}

	}

}
