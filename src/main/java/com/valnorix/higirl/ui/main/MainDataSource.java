/*
 * Declares the data layer MainActivity depends on: async loaders report through ApiCallback or the
 * nested single-purpose callbacks, while getAccount, getShopModel and getMerchantModel return
 * values held by the implementation.
 */
package com.valnorix.higirl.ui.main;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.main.model.HelpInfoResponse;

public interface MainDataSource {

    void init();

    void loadCommonTypes(ApiCallback callback);

    void registerImReady(ImReadyCallback callback);

    void downloadFile(String url, int version, ApiCallback callback);

    /**
     * Given a loaded shop model, reports the group's Encounter and city; MainActivity reads only
     * group_status and the city from these.
     */
    void checkGroupStatus(HomeIndexShopBaseModel data, GroupStatusCallback callback);

    void loadShopInfo(ShopInfoCallback callback);

    void loadMerchantData(MerchantDataCallback callback);

    void loadChatNotice(ApiCallback<String> callback);

    void loadUpdateInfo(ApiCallback callback);

    void loadHomeModel(ApiCallback<HelpInfoResponse> callback);

    Account getAccount();

    HomeIndexShopBaseModel getShopModel();

    HomeIndexMerchantDataModel getMerchantModel();

    interface ImReadyCallback {
        void onImReady();
    }

    interface GroupStatusCallback {
        void onGroupStatus(Encounter encounter, String city);
    }

    /**
     * Has a separate error method, unlike MerchantDataCallback, where MainActivity treats a null
     * model as the failure case.
     */
    interface ShopInfoCallback {
        void onShopInfo(HomeIndexShopBaseModel data);

        void onError(ApiException exception);
    }

    interface MerchantDataCallback {
        void onMerchantData(HomeIndexMerchantDataModel data);
    }

}
