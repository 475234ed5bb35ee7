/*
 * Declares what the main page view does for MainActivity: display methods take loaded models, and
 * onClick maps a clicked view to one method of the MenuActionListener the activity passes with
 * each click.
 */
package com.valnorix.higirl.ui.main;

import android.view.View;

import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.PresenterView;
import com.valnorix.higirl.ui.main.model.HelpInfoResponse;
import com.valnorix.higirl.ui.my_message.chat_notice.ChatNoticeData;

public interface MainView extends PresenterView {

    void onClick(View view, MenuActionListener listener);

    void setClickListener(View.OnClickListener listener);

    void showMerchantData(HomeIndexMerchantDataModel data);

    void showShopInfo(HomeIndexShopBaseModel data);

    void showHomeModel(HelpInfoResponse data);

    void refreshUnread();

    void showChatNotice(ChatNoticeData data);

    void setHelpVisible(boolean visible);

    interface MenuActionListener {

        void onChatNoticeClick();

        void onShopSettingClick();

        void onShopInfoClick();

        void onGoodsNewestClick();

        void onPictureClick();

        void onShopDataClick();

        void onShopDataPageClick();

        void onMessageCenterClick();

        void onGoodsListClick();

        void onOrderListClick();

        void onReportClick();

        /**
         * Help and banner clicks carry a URL from the view; in MainActivity an empty banner URL
         * opens the debug screen or counts toward the debug toggle.
         */
        void onHelpClick(String url);

        void onBannerClick(String url);
    }
}
