/*
 * Holds the signed-in account's fields as one shared instance that is created on first use. The
 * fields are stored as a single JSON string in app preferences under kSaveKey. The constructor
 * reads that string back through loadAccount, and setAccountInfo copies server values in and then
 * writes them out with saveToPreference. Fields changed directly stay in memory only until
 * saveToPreference runs. The default address lives under its own preference key, is decoded on
 * first read and cached. Encounters are kept only in memory and matched by chat_id: adding one
 * with a known chat_id merges its non-empty values into the existing entry instead of appending
 * it.
 */
package com.valnorix.higirl.background.model;

import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.ui.account.AddressItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	/**
	 * Shared instance; it stays null until the first getAccount call builds it.
	 */
	private static Account account = null;
	/**
	 * Preference key for the whole JSON string, while kToken through kLastSelectDir name keys
	 * inside that JSON object.
	 */
	public static String kSaveKey = "userInfo";
	public static String kToken = "token";
	public static String kAccountId = "account_id";
	public static String kMLSAccountId = "mls_account_id";
	public static String kShopId = "shop_id";
	public static String kShopInited = "shop_inited";
	public static String kBankcardInited = "bankcard_inited";
	public static String kMobil = "mobil";
	public static String kNickName = "nick_name";
	public static String kAccountStatus = "account_status";
	public static String kAvatarPath = "avatar_path";
	/**
	 * Separate preference key; the default address is stored apart from the kSaveKey JSON.
	 */
	public static String kDefaultAddress = "default_address";
	public static String kShopVideo = "shop_video";
	public static String kCityName = "city_name";
	public static String kCountryName = "country_name";
	public static String kShopDesc = "shop_desc";
	public static String kBankCard = "bankcard";
	public static String kShopWeixin = "shopweixin";
	public static String kBuyerIdentifyState = "buyer_identify_state";
	public static String kLastSelectDir = "lastSelectDir";

	public String token;
	public String account_id;
	public String mls_account_id;
	public String account_mobile;
	public String nickname;
	public String account_status;
	public String lastSelectDir;
	public String avatar = "";

	public String shop_id;
	public String shop_desc;
	public String city_name;
	public String country_name;
	public String shop_video;
	public String bankcard;
	public String shop_weixin;
	/**
	 * Encounter list in memory only; saveToPreference and loadAccount never touch it, so each new
	 * instance starts with an empty list.
	 */
	public AccountInfoModel accountInfoModel;
	public List<Encounter> encounters;
	/**
	 * Read with optInt, so a missing key loads as 0.
	 */
	public int buyerIdentifyState = 0;
	public boolean shop_inited;
	public boolean bankcard_inited;
	/**
	 * Cache for getDefaultAddress; null means the next read decodes the stored JSON again.
	 */
	public AddressItem defaultAddress;

	/**
	 * check and add encounter
	 * 
	 * @param encounter
	 *            added to the account, or merged into an existing encounter
	 *            with the same chat id;
	 */
	public void addEncounterAndUpdate(Encounter encounter) {
		// Rebuild the list if the public field was set to null, so the lookup below can iterate.
		if (encounters == null) {
			encounters = new ArrayList<Encounter>();
		}
		// A null encounter is ignored, and the containment check merges into an existing entry as
		// a side effect, so add runs only for a new chat_id.
		if (encounter != null && !containsSameEncounterAndUpdateInfo(encounter)) {
			encounters.add(encounter);
		}
	}

	/**
	 * Stops at the first stored encounter whose chat_id equals the new one. Every stored encounter
	 * must have a non-null chat_id, since equals is called on it.
	 */
	private boolean containsSameEncounterAndUpdateInfo(Encounter encounter) {
		boolean hasSame = false;
		for (int i = 0; i < encounters.size(); ++i) {
			Encounter ec = encounters.get(i);
			if (ec.chat_id.equals(encounter.chat_id)) {
				hasSame = true;
				mergeEncounter(ec, encounter);
				break;
			}
		}
		return hasSame;
	}

	/**
	 * Copies each non-empty string and a non-zero create_at from encounter2 onto encounter, so
	 * blank incoming values never wipe stored ones. For example, stored content "hi" with incoming
	 * content "" stays "hi".
	 */
	private void mergeEncounter(Encounter encounter, Encounter encounter2) {
		if (!TextUtils.isEmpty(encounter2.chat_avatar)) {
			encounter.chat_avatar = encounter2.chat_avatar;
		}
		if (!TextUtils.isEmpty(encounter2.chat_name)) {
			encounter.chat_name = encounter2.chat_name;
		}
		if (encounter2.create_at != 0) {
			encounter.create_at = encounter2.create_at;
		}
		if (!TextUtils.isEmpty(encounter2.chat_id)) {
			encounter.chat_id = encounter2.chat_id;
		}
		if (!TextUtils.isEmpty(encounter2.content)) {
			encounter.content = encounter2.content;
		}
		if (!TextUtils.isEmpty(encounter2.msg_type)) {
			encounter.msg_type = encounter2.msg_type;
		}
		if (!TextUtils.isEmpty(encounter2.type)) {
			encounter.type = encounter2.type;
		}
		if (!TextUtils.isEmpty(encounter2.from_id)) {
			encounter.from_id = encounter2.from_id;
		}
		if (!TextUtils.isEmpty(encounter2.weixin_uid)) {
			encounter.weixin_uid = encounter2.weixin_uid;
		}
		if (!TextUtils.isEmpty(encounter2.group_tags)) {
			encounter.group_tags = encounter2.group_tags;
		}
		if (!TextUtils.isEmpty(encounter2.group_desc)) {
			encounter.group_desc = encounter2.group_desc;
		}
		if (!TextUtils.isEmpty(encounter2.group_status)) {
			encounter.group_status = encounter2.group_status;
		}
		if (!TextUtils.isEmpty(encounter2.group_category)) {
			encounter.group_category = encounter2.group_category;
		}
		if (!TextUtils.isEmpty(encounter2.group_advantages)) {
			encounter.group_advantages = encounter2.group_advantages;
		}
		if (!TextUtils.isEmpty(encounter2.adminAccountId)) {
			encounter.adminAccountId = encounter2.adminAccountId;
		}

		List<Encounter> temp = new ArrayList<Encounter>();
		temp.add(encounter);

	}

	/**
	 * check exists encounter with chat id.
	 * 
	 * @param chat_id
	 *            chat id to look for;
	 * @return true if an encounter with this chat id is in this account.
	 */
	public boolean containsSameEncounter(String chat_id) {
		boolean hasSame = false;
		// Unlike isJoinGroup there is no null check, so encounters must not be null here.
		for (int i = 0; i < encounters.size(); ++i) {
			Encounter exEncounter = encounters.get(i);
			if (exEncounter.chat_id.equals(chat_id)) {
				hasSame = true;
				break;
			}
		}
		return hasSame;
	}

	/**
	 * Same chat_id lookup as containsSameEncounter, but it returns false when the list is null or
	 * empty instead of iterating.
	 */
	public boolean isJoinGroup(String jid) {
		boolean b = false;
		if (encounters == null || encounters.size() <= 0) {
			return false;
		} else {
			for (int i = 0; i < encounters.size(); i++) {
				Encounter exEncounter = encounters.get(i);
				if (exEncounter.chat_id.equals(jid)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	public Account() {
		// The list is created before loading because the stored JSON holds no encounters.
		encounters = new ArrayList<Encounter>();
		loadAccount();
	}

	public static Account getAccount() {
		// Assigns the new instance inside the conditional, so later calls return the same object.
		return account == null ? account = new Account() : account;
	}

	private void loadAccount() {
		String json = AppPrefs.getString2(kSaveKey, "");
		// getString2 is given "" as its default. If parseJsonObject yields null, every field keeps
		// its initial value.
		if (json != null) {
			JSONObject obj = ApiEndpoints.parseJsonObject(json);
			if (obj != null) {
				// optString gives "" for a missing key, and org.json's put drops a key whose value
				// is null, so a field saved as null comes back as "".
				token = obj.optString(kToken);
				account_id = obj.optString(kAccountId);
				mls_account_id = obj.optString(kMLSAccountId);
				account_mobile = obj.optString(kMobil);
				nickname = obj.optString(kNickName);
				account_status = obj.optString(kAccountStatus);
				lastSelectDir = obj.optString(kLastSelectDir);
				avatar = obj.optString(kAvatarPath);
				shop_video = obj.optString(kShopVideo);
				shop_id = obj.optString(kShopId);
				city_name = obj.optString(kCityName);
				country_name = obj.optString(kCountryName);
				shop_desc = obj.optString(kShopDesc);
				bankcard = obj.optString(kBankCard);
				shop_weixin = obj.optString(kShopWeixin);
				buyerIdentifyState = obj.optInt(kBuyerIdentifyState);
			}
		}
	}

	/**
	 * Applies only when data and account_info are both present. The token comes from data, and
	 * mls_account_id, lastSelectDir and buyerIdentifyState keep their current values before
	 * everything is persisted.
	 */
	public void setAccountInfo(AccountInfoModel accountInfoModel) {
		if (accountInfoModel != null && accountInfoModel.data != null
				&& accountInfoModel.data.account_info != null) {
			this.account_id = accountInfoModel.data.account_info.account_id;
			this.account_mobile = accountInfoModel.data.account_info.account_mobile;
			this.nickname = accountInfoModel.data.account_info.nick_name;
			this.account_status = accountInfoModel.data.account_info.account_status;
			this.avatar = accountInfoModel.data.account_info.avatar;
			this.token = accountInfoModel.data.token;
			this.shop_video = accountInfoModel.data.account_info.shop_video;
			this.shop_id = accountInfoModel.data.account_info.shop_id;
			this.city_name = accountInfoModel.data.account_info.city_name;
			this.country_name = accountInfoModel.data.account_info.country_name;
			this.shop_desc = accountInfoModel.data.account_info.shop_desc;
			this.bankcard = accountInfoModel.data.account_info.bankcard;
			this.shop_weixin = accountInfoModel.data.account_info.shop_weixin;
			saveToPreference();
		}
	}

	/**
	 * Rebuilds the whole stored JSON from the current fields. On a JSONException the trace is
	 * printed and nothing is written.
	 */
	public void saveToPreference() {
		try {
			JSONObject js = new JSONObject();
			js.put(kToken, token);
			js.put(kAccountId, account_id);
			js.put(kMLSAccountId, mls_account_id);
			js.put(kAccountStatus, account_status);
			js.put(kMobil, account_mobile);
			js.put(kNickName, nickname);
			js.put(kLastSelectDir, lastSelectDir);
			js.put(kAvatarPath, avatar);
			js.put(kShopVideo, shop_video);
			js.put(kShopId, shop_id);
			js.put(kCityName, city_name);
			js.put(kCountryName, country_name);
			js.put(kShopDesc, shop_desc);
			js.put(kBankCard, bankcard);
			js.put(kShopWeixin, shop_weixin);
			js.put(kBuyerIdentifyState, buyerIdentifyState);
			AppPrefs.saveString(kSaveKey, js.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes on first call and caches the result. An empty stored string, as written by
	 * clearDefaultAddress, leaves the result null.
	 */
	public AddressItem getDefaultAddress() {
		if (defaultAddress == null) {
			String addressJson = AppPrefs.getString2(kDefaultAddress, "");
			if (!TextUtils.isEmpty(addressJson)) {
				defaultAddress = HiGirl.getInstance().getHelper()
						.fromJson(addressJson, AddressItem.class);
			}
		}
		return defaultAddress;
	}

	public void setDefaultAddress(AddressItem defaultAddress) {
		AppPrefs.saveString(kDefaultAddress,
				HiGirl.getInstance().getHelper().toJson(defaultAddress));
		// Drops the cache instead of keeping the argument, so the next getDefaultAddress returns a
		// fresh decode of the stored JSON.
		this.defaultAddress = null;
	}

	public void clearDefaultAddress() {
		// An empty string is what getDefaultAddress treats as no address.
		AppPrefs.saveString(kDefaultAddress, "");
		this.defaultAddress = null;
	}

	/**
	 * resets the account fields and saves them
	 */
	public void clear() {
		// Also clears the stored default address. account_mobile, lastSelectDir, shop_weixin and
		// buyerIdentifyState are not reset and are saved again as they are.
		clearDefaultAddress();
		token = "";
		account_id = "";
		mls_account_id = "";
		nickname = "";
		account_status = "";
		avatar = "";
		shop_video = "";
		shop_id = "";
		city_name = "";
		country_name = "";
		shop_desc = "";
		bankcard = "";
		saveToPreference();
	}

	/**
	 * Joins id, nickname and device IMEI with "|". For example, id "42" and nickname "n1" give
	 * "42|n1|" followed by DeviceInfo.imei, and a null field prints as "null".
	 */
	public String getAccountDes() {
		return account_id + "|" + nickname + "|" + DeviceInfo.imei;
	}

}
