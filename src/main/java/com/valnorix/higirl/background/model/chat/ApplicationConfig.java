/*
 * Reads app-wide settings from the "data" object of a server response into a new
 * ApplicationConfig, keeping the defaults for any value that is missing.
 */
package com.valnorix.higirl.background.model.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ApplicationConfig {
	/**
	 * 24*60*60 is 86,400 as an int, and the 1000l makes the rest long math: 86,400,000 × 90 =
	 * 7,776,000,000 ms, that is 90 days, which would overflow an int.
	 */
	public static long def_build_prop_interval = 24 * 60 * 60 * 1000l * 90;

	public int float_switch;
	public String qqgroup;
	public String screenshot_tip;
	public long build_prop_interval = def_build_prop_interval;
	public int start_float = 0;
	public long ts_delay = 0l;
	public String wanyou_title;
	public String shot_no_root;
	public String shot_root;

	/**
	 * Never returns null. A null argument or a missing "data" object gives an instance with only
	 * defaults. The four string settings stay null, not empty, when the server sends an empty or
	 * missing value, because they are only set after the TextUtils.isEmpty check.
	 */
	public static ApplicationConfig fromJson(JSONObject jsonobj) {
		ApplicationConfig chatSettingInfo = new ApplicationConfig();
		if (jsonobj != null) {
			JSONObject data = jsonobj.optJSONObject("data");
			if (data == null) {
				return chatSettingInfo;
			}
			chatSettingInfo.float_switch = data.optInt("float_switch", 0);
			chatSettingInfo.screenshot_tip = data.optString("screenshot_tip");
			// Falls back to the 90-day default when the key is absent.
			chatSettingInfo.build_prop_interval = data.optLong(
					"build_prop_interval", def_build_prop_interval);
			chatSettingInfo.start_float = data.optInt("start_float", 0);
			chatSettingInfo.ts_delay = data.optLong("ts_delay");

			String wanyou_title = data.optString("wanyou_title");
			String qq_group = data.optString("qq_group");
			String jiepin_root_no = data
					.optString("jiepin_root_no");
			String jiepin_root = data.optString("jiepin_root");
			if (!TextUtils.isEmpty(wanyou_title)) {
				chatSettingInfo.wanyou_title = wanyou_title;
			}
			if (!TextUtils.isEmpty(qq_group)) {
				chatSettingInfo.qqgroup = qq_group;
			}
			if (!TextUtils.isEmpty(jiepin_root_no)) {
				chatSettingInfo.shot_no_root = jiepin_root_no;
			}
			if (!TextUtils.isEmpty(jiepin_root)) {
				chatSettingInfo.shot_root = jiepin_root;
			}
		}
		return chatSettingInfo;
	}
}
