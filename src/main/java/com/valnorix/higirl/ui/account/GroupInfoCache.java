/*
 * Keeps group info text per account in two places: in preferences under the account id followed by
 * group_info, and in static fields for the last account that saved it. saveGroupInfo writes both
 * copies. loadGroupInfo picks one copy and parses it into a HomeIndexShopBaseModel. It returns
 * null when there is no account or no stored text.
 */
package com.valnorix.higirl.ui.account;

import android.text.TextUtils;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;

public class GroupInfoCache {

    private static String cachedGroupInfo;
    private static String cachedAccountId;

    /**
     * Empty text is ignored. Example: account id 42 is stored under the key 42group_info, and 42
     * is recorded as the cached account.
     */
    public static void saveGroupInfo(String groupInfo) {
        if (!TextUtils.isEmpty(groupInfo)) {
            AppPrefs.saveString(HiGirl.getInstance().getAccount().account_id + "group_info", groupInfo);
            cachedGroupInfo = groupInfo;
            cachedAccountId = String.valueOf(HiGirl.getInstance().getAccount().account_id);
        }
    }

    public static HomeIndexShopBaseModel loadGroupInfo() {
        HomeIndexShopBaseModel infoModel = null;

        Account account = HiGirl.getInstance().getAccount();
        if (account != null) {
            String groupInfo;
            // The in-memory copy is used only for the account that saved it and while a token is held;
            // otherwise the current account's stored copy is read.
            if (!TextUtils.isEmpty(cachedGroupInfo) && !TextUtils.isEmpty(account.token)
                    && TextUtils.equals(cachedAccountId, String.valueOf(account.account_id))) {
                groupInfo = cachedGroupInfo;
            } else {
                groupInfo = AppPrefs.getString(account.account_id + "group_info", "");
            }

            if (!TextUtils.isEmpty(groupInfo)) {
                infoModel = HiGirl.getInstance().getHelper().fromJson(groupInfo, HomeIndexShopBaseModel.class);
            }
        }

        return infoModel;
    }

}
