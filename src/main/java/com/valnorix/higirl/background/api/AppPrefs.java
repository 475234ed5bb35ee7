/*
 * Reads and writes app settings and cached server data in one private SharedPreferences file named
 * by prefsName, always opened through HiGirl.getInstance(). Every save uses commit(), so the write
 * finishes on the calling thread before the method returns. Most keys are global, while the
 * settle_down, Logistics and lastExpress keys are prefixed with the current account_id, so each
 * account keeps its own value. The common-types JSON stored by saveCommonTypes feeds
 * getCommonTypesJson, getBankList and getNewbieGuideStep1. The brand history is a JSON array of
 * JSON-object strings, written by addBrandHistory and read by getBrandHistory.
 */
package com.valnorix.higirl.background.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.BankModel;
import com.valnorix.higirl.background.model.CommonTypesModel;
import com.valnorix.higirl.background.model.order.OrderLogisticsModel;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.brand.BrandData.BrandItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助保存数据到SharedPreferences
 */
public class AppPrefs {
    /**
     * Every accessor opens this one file in MODE_PRIVATE, so all keys share a single namespace and
     * two features using the same key string would overwrite each other.
     */
    private static String prefsName = "common";

    public static String firstStartApp = "first_start_app";
    public static String versionCode = "version_code";
    public static String addressVersion = "address_version";//地址版本
    public static String serverCommonTypes = "server_common_types";
    public static String loginPhoneNumbers = "login_phone_numbers";//登录手机号缓存
    /**
     * These are plain constant strings, not preference keys; no method in this class reads or
     * writes them.
     */
    public static String payWechat = "WECHAT";
    public static String payAlipay = "ALIPAY";

    public static void saveString(String key, String value) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent, which means null when a caller passes null, as
     * getCommonTypesJson and the brand-history methods do.
     */
    public static String getString2(String key, String defaultValue) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /** The same as {@link #getString2(String, String)}. */
    public static String getString(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    /**
     * Like the string accessor, the int and long getters return the given default when the key is
     * absent.
     */
    public static int getInt2(String key, int defaultValue) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong2(String key, long defaultValue) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean isSpuNewestShown() {
        SharedPreferences sharedPreferences = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Defaults to false until markSpuNewestShown stores true; nothing in this class sets it
        // back.
        return sharedPreferences.getBoolean("is_spu_newest_show_status", false);
    }

    //只执行一次
    public static void markSpuNewestShown() {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_spu_newest_show_status", true);
        editor.commit();
    }

    public static JSONObject getCommonTypesJson() {
        // Returns null when nothing is saved, when the saved text is empty, or when it fails to
        // parse as JSON.
        String versionJson = AppPrefs.getString2(AppPrefs.serverCommonTypes, null);
        if (!TextUtils.isEmpty(versionJson)) {
            try {
                JSONObject jsonObject = new JSONObject(versionJson);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A lazy cache built once from the saved common types. saveCommonTypes does not clear it, so
     * it keeps the data that existed at the first getBankList call for the life of the process.
     */
    private static List<BankModel> bankList;

    public static List<BankModel> getBankList() {
        // Once set, even to an empty list because no common types were saved yet, the cache is
        // returned as it is on every later call.
        if (bankList == null) {
            bankList = new ArrayList<>();
            JSONObject jsonObject = getCommonTypesJson();
            if (jsonObject != null) {
                try {
                    // A missing data or bank_list throws and skips the loop, and any banks added
                    // before a failure stay in the cache. optString turns a missing field into an
                    // empty string.
                    JSONArray bankListJson = jsonObject.getJSONObject("data").getJSONArray("bank_list");
                    for (int i = 0; i < bankListJson.length(); i++) {
                        JSONObject obj = bankListJson.getJSONObject(i);
                        BankModel item = new BankModel();
                        item.bank_name = obj.optString("bank_name");
                        item.bank_code = obj.optString("bank_code");
                        item.picurl = obj.optString("picurl");
                        bankList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bankList;
    }


    public static void saveCommonTypes(String data) {
        AppPrefs.saveString(AppPrefs.serverCommonTypes, data);
    }

    /**
     * 获取新手提示信息
     */
    public static String getNewbieGuideStep1() {
        String versionJson = AppPrefs.getString2(AppPrefs.serverCommonTypes, null);
        String result = "";
        if (!TextUtils.isEmpty(versionJson)) {
            CommonTypesModel commonTypesModel = HiGirl.getInstance().getHelper().fromJson(versionJson,CommonTypesModel.class);
            // Returns "" unless every level from the parsed model down to a non-empty step1 is
            // present.
            if (commonTypesModel != null && commonTypesModel.data != null && commonTypesModel.data.newbie_guide != null
                    && !TextUtils.isEmpty(commonTypesModel.data.newbie_guide.step1)) {
                result = commonTypesModel.data.newbie_guide.step1;
            }
        }
        return result;
    }

    /**
     * 保存当前账号的 settle_down 值，未登录时跳转登录页
     */
    public static void setSettleDown(int settleDown) {
        Context context = HiGirl.getInstance();
        Account account = Account.getAccount();
        String accountId = "";
        if (account != null && !TextUtils.isEmpty(account.account_id)) {
            accountId = Account.getAccount().account_id;
        } else {
            // With no logged-in account, nothing is saved and the login screen is started instead;
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context rather than an Activity.
            Intent intent = new Intent(HiGirl.getInstance()
                    .getApplicationContext(), ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HiGirl.getInstance().startActivity(intent);
            return;
        }
        // The key is the account id followed by "settle_down"; for example, account 123 stores its
        // value under "123settle_down".
        accountId += "settle_down";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(accountId, settleDown);
        editor.commit();
    }

    /**
     * 获取当前账号的 settle_down 值，未登录时跳转登录页并返回0
     */
    public static int getSettleDown() {
        Context context = HiGirl.getInstance();
        Account account = Account.getAccount();
        int settleDown = 0;
        String accountId = "";
        if (account != null && !TextUtils.isEmpty(account.account_id)) {
            accountId = Account.getAccount().account_id;
        } else {
            Intent intent = new Intent(HiGirl.getInstance()
                    .getApplicationContext(), ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HiGirl.getInstance().startActivity(intent);
            return 0;
        }
        accountId += "settle_down";
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Defaults to 0 when this account never saved a value, the same result as the
        // not-logged-in path, so callers cannot tell the two cases apart.
        settleDown = prefs.getInt(accountId, 0);
        return settleDown;
    }

    public static String brandSearchHistory = "kNewBrandSearchHistory";

    public static void addBrandHistory(BrandItem brandItem) {
        // The history is one JSON array whose elements are strings, each holding one brand object,
        // oldest first.
        String s = getString2(brandSearchHistory, null);
        JSONArray list = new JSONArray();
        try {
            JSONArray brandList;
            if (s == null) {
                brandList = new JSONArray();
            } else {
                brandList = new JSONArray(s);
            }
            for (int i = 0; i < brandList.length(); i++) {
                // Each element is parsed from its string form. A matching brand_id returns before
                // saving, so a repeated brand keeps its old position and nothing is rewritten.
                JSONObject branObj = new JSONObject((String) brandList.get(i));
                if (branObj != null && branObj.optString("brand_id").equals(brandItem.id)){
                    return;
                }
            }
            JSONObject item = new JSONObject();
            item.put("brand_id", brandItem.id);
            item.put("brand_name", brandItem.name);
            item.put("show_name", brandItem.showName);
            // The new entry is appended as a JSONObject, but getString below turns every element
            // into its JSON text, so the saved array again holds only strings.
            brandList.put(item);

            // 超过10条时丢弃最早的一条
            for (int i = 0; i < brandList.length(); i++) {
                // Since each save keeps at most 10 entries, at most one can be over the limit:
                // with 10 stored plus 1 new the length is 11, index 0 (the oldest) is skipped, and
                // 10 remain.
                if (brandList.length() > 10) {
                    if (i != 0) {
                        list.put(brandList.getString(i));
                    }
                } else {
                    list.put(brandList.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after a caught JSONException, saving whatever had been copied into list
        // so far, which may be an empty array.
        saveString(brandSearchHistory, list.toString());
    }

    public static ArrayList<BrandItem> getBrandHistory() {
        ArrayList<BrandItem> list = new ArrayList<>();
        String s = getString2(brandSearchHistory, null);
        JSONArray brandList;
        try {
            if (s == null) {
                brandList = new JSONArray();
            } else {
                brandList = new JSONArray(s);
            }
            for (int i = 0; i < brandList.length(); i++) {
                BrandItem item = new BrandItem();
                // An element that fails to parse still adds a BrandItem with no fields assigned
                // here, so the result keeps one entry per stored element; if the stored array
                // itself fails to parse, an empty list is returned.
                try {
                    JSONObject branObj = new JSONObject((String) brandList.get(i));
                    item.id = branObj.optString("brand_id");
                    item.name = branObj.optString("brand_name");
                    item.showName = branObj.optString("show_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 是否首次初始化好友序列号的键
     */
    public static String isFirstInitSeqForFriends = "is_first_init_seq_for_friends";


    /**
     * 是否第一次显示日报报表引导图
     */
    public static boolean isFirstReportDetailTip() {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Defaults to true until markFirstReportDetailTipShown stores false.
        return prefs.getBoolean("is_first_report_detail_tip", true);
    }

    /**
     * 只执行一次
     */
    public static void markFirstReportDetailTipShown() {
        SharedPreferences prefs = HiGirl.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_first_report_detail_tip", false);
        editor.commit();
    }

    /**
     * 保存物流信息
     */
    public static void saveLogisticsInfo(OrderLogisticsModel.LogisticsInfo logisticsInfo) {
        Account account = HiGirl.getInstance().getAccount();
        // Nothing is saved without both an account and info; the key is account_id + "Logistics",
        // so each account keeps its own saved value.
        if (logisticsInfo != null && account != null) {
            String str = HiGirl.getInstance().getHelper().toJson(logisticsInfo);
            String key = account.account_id + "Logistics";
            AppPrefs.saveString(key, str);
        }
    }

    /**
     * 获取物流信息
     */
    public static OrderLogisticsModel.LogisticsInfo getLogisticsInfo() {
        // Reads the key that saveLogisticsInfo writes for the current account; with nothing saved,
        // fromJson receives an empty string.
        String key = HiGirl.getInstance().getAccount().account_id + "Logistics";
        String str = AppPrefs.getString2(key, "");
        return HiGirl.getInstance().getHelper().fromJson(str,OrderLogisticsModel.LogisticsInfo.class);
    }

    /**
     * 保存上一次物流公司编码
     */
    public static void saveLastExpress(String lastExpress) {
        Account account = HiGirl.getInstance().getAccount();
        // An empty express code is ignored, so the previously saved code remains.
        if (!TextUtils.isEmpty(lastExpress) && account != null) {
            String key = account.account_id + "lastExpress";
            AppPrefs.saveString(key, lastExpress);
        }
    }

    /**
     * 获取上一次的物流公司编码
     */
    public static String getLastExpress() {
        String key = HiGirl.getInstance().getAccount().account_id + "lastExpress";
        // Returns "" when this account has never saved a code.
        return AppPrefs.getString2(key, "");
    }

    /**
     * The preference key for the device id, kept private so callers go through saveDeviceId and
     * getDeviceId.
     */
    private static String deviceId = "hg_devicedid";

    /**
     * 保存设备id
     */
    public static void saveDeviceId(String id) {
        AppPrefs.saveString(deviceId, id);
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        // Returns "" rather than null before saveDeviceId has run.
        return AppPrefs.getString2(deviceId, "");
    }

    /**
     * 保存商品搜索历史
     */
    public static void saveSearchGoodsHistory(String keyWords) {
        // The whole history is one string, stored as the caller passes it under one global key
        // rather than per account; this method does no merging or trimming.
        saveString("key_search_goods_history", keyWords);
    }

    /**
     * 获取商品搜索历史
     */
    public static String getSearchGoodsHistory() {
        // Returns "" when nothing has been saved.
        return getString2("key_search_goods_history","");
    }
}
