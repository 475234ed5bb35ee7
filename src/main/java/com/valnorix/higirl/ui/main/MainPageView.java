/*
 * Builds the main screen and keeps it in step with the server models. createView has to run first:
 * it inflates the layouts, mounts header, zoom background and content into the pull-to-zoom scroll
 * view, and caches their child views in fields that every other method reads. The show methods
 * copy model fields onto those views, skipping empty values so earlier text stays. showHomeModel
 * also keeps the help and more links that onClick later hands out. setClickListener attaches one
 * listener to the clickable views, and onClick maps the clicked id to a MenuActionListener call.
 */
package com.valnorix.higirl.ui.main;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.widget.views.PullToZoomScrollView;
import com.squareup.picasso.ImageWrapper;

public class MainPageView implements MainView {

    /**
     * Hosts the header, the zoomable background and the content, all three attached in createView.
     */
    private PullToZoomScrollView scrollView;
    private View contentView;
    private View rootView;
    /**
     * Header, content and zoom views are inflated without a parent and are attached only through
     * the scroll view.
     */
    private View headerView;
    private View zoomView;

    private FrameLayout chatNoticeLayout;
    private TextView chatNoticeText;
    private View msgCenterView;
    /**
     * Shows the IM unread count set by refreshUnread.
     */
    private TextView imUnreadText;
    private View myGoodsView;
    private View orderManageView;
    private View eventReportView;
    private View shopDataView;
    private View guideView;
    private View moreView;

    /**
     * Badge for my_order_number. It is hidden when the value is empty or "0", and onClick also
     * hides it when order management is opened.
     */
    private TextView orderCountText;
    /**
     * Follows the same badge rules as orderCountText, driven by report_event_number and the event
     * report click.
     */
    private TextView reportCountText;
    private TextView yesterdayGoodsSeeText;
    private TextView yesterdayOrderText;

    private ImageView rightImage;
    private ImageView leftImage;
    /**
     * Red dot set both by showMerchantData and by showChatNotice; whichever of them runs last
     * decides whether it is visible.
     */
    private ImageView redImageLeft;
    private TextView homeNameText;
    private TextView homeCountryText;
    private TextView homeCityText;
    private ImageView homeImage;

    private ImageView bestSellerImage;
    private TextView bestSellerText;
    private ImageView protectedSellerImage;
    private TextView protectedSellerText;
    private ImageView idSellerImage;
    private TextView idSellerText;
    private ImageView buyerIdentityImage;
    private TextView buyerIdentityText;

    /**
     * Help link from showHomeModel. It is null before that call and "" when the help entry is
     * incomplete; in both cases onClick uses the newbie guide URL instead.
     */
    private String helpUrl;
    /**
     * More link from showHomeModel, passed to onBannerClick as it is. It is null before the first
     * call and "" when the entry is incomplete.
     */
    private String moreUrl;

    /**
     * With a non-null container, LayoutInflater.inflate(resource, root) attaches the layout and
     * returns the container itself, so rootView is then the container and the scroll view is found
     * inside it. The scroll view has to be found before the three parts are handed to it. Each
     * lookup below depends on its part having been inflated first.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_main, container);
        scrollView = (PullToZoomScrollView) rootView.findViewById(R.id.main_parent_layout);
        headerView = inflater.inflate(R.layout.activity_main_fragment_title, null);
        contentView = inflater.inflate(R.layout.activity_main_fragment_content, null);

        zoomView = inflater.inflate(R.layout.activity_main_fragment_bg, null);
        scrollView.setHeaderView(headerView);
        scrollView.setZoomView(zoomView);
        scrollView.setContent(contentView);

        // Title texts, seller badge icons and the two corner images are taken from the header
        // layout.
        rightImage = (ImageView) headerView.findViewById(R.id.right_image);
        leftImage = (ImageView) headerView.findViewById(R.id.left_image);
        redImageLeft = (ImageView) headerView.findViewById(R.id.red_image_left);
        homeNameText = (TextView) headerView.findViewById(R.id.home_name);
        homeCountryText = (TextView) headerView.findViewById(R.id.home_country);
        homeCityText = (TextView) headerView.findViewById(R.id.home_city);
        bestSellerImage = (ImageView) headerView.findViewById(R.id.best_seller);
        bestSellerText = (TextView) headerView.findViewById(R.id.best_seller_text);
        protectedSellerImage = (ImageView) headerView.findViewById(R.id.protected_seller);
        protectedSellerText = (TextView) headerView.findViewById(R.id.protected_seller_text);
        idSellerImage = (ImageView) headerView.findViewById(R.id.id_seller);
        idSellerText = (TextView) headerView.findViewById(R.id.id_seller_text);
        buyerIdentityImage = (ImageView) headerView.findViewById(R.id.buyer_identity);
        buyerIdentityText = (TextView) headerView.findViewById(R.id.buyer_identity_text);

        // Menu entries, counters and the chat notice are taken from the content layout; moreView
        // is the layout_more container whose children showHomeModel swaps.
        chatNoticeText = (TextView) contentView.findViewById(R.id.chat_notice_text);
        chatNoticeLayout = (FrameLayout) contentView.findViewById(R.id.layout_chat_notice);
        msgCenterView = contentView.findViewById(R.id.msgCenter);
        imUnreadText = (TextView) contentView.findViewById(R.id.tv_im_unread);
        myGoodsView = contentView.findViewById(R.id.myGoods);
        orderManageView = contentView.findViewById(R.id.orderManage);
        eventReportView = contentView.findViewById(R.id.eventReport);
        shopDataView = contentView.findViewById(R.id.shopData);
        guideView = contentView.findViewById(R.id.guide);
        orderCountText = (TextView) contentView.findViewById(R.id.orderCount);
        reportCountText = (TextView) contentView.findViewById(R.id.reportCount);
        yesterdayGoodsSeeText = (TextView) contentView.findViewById(R.id.yesterday_goods_see_number);
        yesterdayOrderText = (TextView) contentView.findViewById(R.id.yesterday_order_number);
        moreView = contentView.findViewById(R.id.layout_more);

        // The shop picture is the only view taken from the zoom background.
        homeImage = (ImageView) zoomView.findViewById(R.id.home_image);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Ignores a null model or null data. Name, country, city and picture change only for non-empty
     * values, so earlier ones stay. A seller flag of 0 shows its gray icon with the label at 40%
     * alpha, and any other value shows the colored icon at full alpha. For example, cash_fund_ok 0
     * shows home_guarantee_gray at 0.4, while 1 or 2 shows home_guarantee at 1.0.
     */
    @Override
    public void showShopInfo(HomeIndexShopBaseModel shopInfo) {
        if (shopInfo == null || shopInfo.data == null) {
            return;
        }
        if (!TextUtils.isEmpty(shopInfo.data.group_name)) {
            homeNameText.setText(shopInfo.data.group_name);
        }
        if (!TextUtils.isEmpty(shopInfo.data.country_name)) {
            homeCountryText.setText(shopInfo.data.country_name);
        }
        if (!TextUtils.isEmpty(shopInfo.data.city_name)) {
            homeCityText.setText(shopInfo.data.city_name);
        }
        if (!TextUtils.isEmpty(shopInfo.data.group_header)) {
            // The picture is loaded through the application context rather than an activity.
            ImageWrapper.with(HiGirl.getInstance().getApplicationContext())
                    .load(shopInfo.data.group_header)
                    .into(homeImage);
        }
        if (shopInfo.data.is_super_great == 0) {
            bestSellerImage.setImageResource(R.drawable.home_good_buyer_gray);
            bestSellerText.setAlpha(0.4f);
        } else {
            bestSellerImage.setImageResource(R.drawable.home_good_buyer);
            bestSellerText.setAlpha(1.0f);
        }
        if (shopInfo.data.cash_fund_ok == 0) {
            protectedSellerImage.setImageResource(R.drawable.home_guarantee_gray);
            protectedSellerText.setAlpha(0.4f);
        } else {
            protectedSellerImage.setImageResource(R.drawable.home_guarantee);
            protectedSellerText.setAlpha(1.0f);
        }
        if (shopInfo.data.certification_flag_ok == 0) {
            idSellerImage.setImageResource(R.drawable.home_id_gray);
            idSellerText.setAlpha(0.4f);
        } else {
            idSellerImage.setImageResource(R.drawable.home_id);
            idSellerText.setAlpha(1.0f);
        }
        if (shopInfo.data.approve_num_ok == 0) {
            buyerIdentityImage.setImageResource(R.drawable.home_quality_gray);
            buyerIdentityText.setAlpha(0.4f);
        } else {
            buyerIdentityImage.setImageResource(R.drawable.home_quality);
            buyerIdentityText.setAlpha(1.0f);
        }
    }

    /**
     * Ignores a null model or null data. Yesterday's view and order counts are copied only when
     * non-empty. The order and report badges compare strings: "3" is shown as 3, while "0", null
     * or "" hides the badge.
     */
    @Override
    public void showMerchantData(HomeIndexMerchantDataModel merchantData) {
        if (merchantData == null || merchantData.data == null) {
            return;
        }
        if (!TextUtils.isEmpty(merchantData.data.yesterday_goods_see_number)) {
            yesterdayGoodsSeeText.setText(merchantData.data.yesterday_goods_see_number);
        }
        if (!TextUtils.isEmpty(merchantData.data.yesterday_order_number)) {
            yesterdayOrderText.setText(merchantData.data.yesterday_order_number);
        }
        // my_order_number为0的时候不显示小红点
        if (!TextUtils.isEmpty(merchantData.data.my_order_number)) {
            if ("0".equals(merchantData.data.my_order_number)) {
                orderCountText.setVisibility(View.GONE);
            } else {
                orderCountText.setText(merchantData.data.my_order_number);
                orderCountText.setVisibility(View.VISIBLE);
            }
        } else {
            orderCountText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(merchantData.data.report_event_number)) {
            if ("0".equals(merchantData.data.report_event_number)) {
                reportCountText.setVisibility(View.GONE);
            } else {
                reportCountText.setText(merchantData.data.report_event_number);
                reportCountText.setVisibility(View.VISIBLE);
            }
        } else {
            reportCountText.setVisibility(View.GONE);
        }
        // Only the exact string "1" shows the dot; "0", null or any other value hides it.
        if ("1".equals(merchantData.data.have_unread_notice)) {
            redImageLeft.setVisibility(View.VISIBLE);
        } else {
            redImageLeft.setVisibility(View.GONE);
        }
        // An empty notice keeps the text already shown.
        if (!TextUtils.isEmpty(merchantData.data.last_unread_notice)) {
            chatNoticeText.setText(merchantData.data.last_unread_notice);
        }
    }

    /**
     * Ignores a null model or null data. An entry counts as complete only when its icon URL, title
     * and link URL are all non-empty. A complete help entry loads its icon and title into the
     * guide view and keeps its link. An incomplete one only clears helpUrl and leaves the guide
     * view as it was. The more entry switches between the default iv_more image and the remote
     * icon with its title.
     */
    @Override
    public void showHomeModel(com.valnorix.higirl.ui.main.model.HelpInfoResponse homeBannerModel) {

        if (homeBannerModel == null || homeBannerModel.data == null) {
            return;
        }

        if (homeBannerModel.data.help != null
                && !TextUtils.isEmpty(homeBannerModel.data.help.iconUrl)
                && !TextUtils.isEmpty(homeBannerModel.data.help.title)
                && !TextUtils.isEmpty(homeBannerModel.data.help.linkUrl)) {
            ImageView helpIcon = (ImageView) guideView.findViewById(R.id.iv_help_icon);
            // A transparent placeholder is shown until the remote icon loads.
            ImageWrapper
                    .with(HiGirl.getInstance())
                    .load(homeBannerModel.data.help.iconUrl)
                    .placeholder(ImageWrapper.getTransparentDrawable())
                    .into(helpIcon);
            TextView helpTitle = (TextView) guideView.findViewById(R.id.tv_help);
            helpTitle.setText(homeBannerModel.data.help.title);
            helpUrl = homeBannerModel.data.help.linkUrl;
        } else {
            helpUrl = "";
        }

        if (homeBannerModel.data.more != null
                && !TextUtils.isEmpty(homeBannerModel.data.more.iconUrl)
                && !TextUtils.isEmpty(homeBannerModel.data.more.title)
                && !TextUtils.isEmpty(homeBannerModel.data.more.linkUrl)) {
            // For a complete more entry, the default image is hidden and the icon and title views
            // are shown.
            moreView.findViewById(R.id.iv_more).setVisibility(View.GONE);
            ImageView moreIcon = (ImageView) moreView.findViewById(R.id.iv_more_icon);
            moreIcon.setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.tv_more).setVisibility(View.VISIBLE);
            ImageWrapper
                    .with(HiGirl.getInstance())
                    .load(homeBannerModel.data.more.iconUrl)
                    .placeholder(ImageWrapper.getTransparentDrawable())
                    .into(moreIcon);
            TextView moreTitle = (TextView) moreView.findViewById(R.id.tv_more);
            moreTitle.setText(homeBannerModel.data.more.title);
            moreUrl = homeBannerModel.data.more.linkUrl;
        } else {
            // An incomplete more entry brings back the default image and hides icon and title, so
            // a complete entry shown earlier does not remain.
            moreView.findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.iv_more_icon).setVisibility(View.GONE);
            moreView.findViewById(R.id.tv_more).setVisibility(View.GONE);
            moreUrl = "";
        }
    }

    /**
     * Needs createView first, since every target is a cached field or a lookup in contentView. One
     * listener serves all of them, and onClick tells them apart by view id; layout_more is the
     * same view that is held as moreView.
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {
        chatNoticeLayout.setOnClickListener(listener);
        rightImage.setOnClickListener(listener);
        leftImage.setOnClickListener(listener);
        msgCenterView.setOnClickListener(listener);
        myGoodsView.setOnClickListener(listener);
        orderManageView.setOnClickListener(listener);
        eventReportView.setOnClickListener(listener);
        shopDataView.setOnClickListener(listener);
        guideView.setOnClickListener(listener);
        headerView.setOnClickListener(listener);
        contentView.findViewById(R.id.setting_btn).setOnClickListener(listener);
        contentView.findViewById(R.id.add_goods).setOnClickListener(listener);
        contentView.findViewById(R.id.yesterday_goods_see_layout).setOnClickListener(listener);
        contentView.findViewById(R.id.yesterday_order_number_layout).setOnClickListener(listener);
        contentView.findViewById(R.id.layout_more).setOnClickListener(listener);
    }

    /**
     * Ignores a null model or null data. unread is parsed with Integer.valueOf, so it must be a
     * decimal integer string: "2" shows the red dot, and "0" or an empty value hides it. The
     * notice text changes only for a non-empty last title.
     */
    @Override
    public void showChatNotice(com.valnorix.higirl.ui.my_message.chat_notice.ChatNoticeData response) {
        if (response == null || response.data == null) {
            return;
        }
        if (!TextUtils.isEmpty(response.data.unread)) {
            if (Integer.valueOf(response.data.unread) > 0) {
                redImageLeft.setVisibility(View.VISIBLE);
            } else {
                redImageLeft.setVisibility(View.GONE);
            }
        } else {
            redImageLeft.setVisibility(View.GONE);
        }
        if (response.data.last != null && !TextUtils.isEmpty(response.data.last.title)) {
            chatNoticeText.setText(response.data.last.title);
        }
    }

    /**
     * Toggles only the red_dot inside the guide view.
     */
    @Override
    public void setHelpVisible(boolean visible) {
        if (visible) {
            guideView.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
        } else {
            guideView.findViewById(R.id.red_dot).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the IM unread count from HiGirl. Zero or less hides the badge, counts from 1 to 99 are
     * shown as they are, and 150 shows "99+".
     */
    @Override
    public void refreshUnread() {
        int unreadCount = HiGirl.getInstance().getImUnreadCount();
        if (unreadCount <= 0) {
            imUnreadText.setVisibility(View.GONE);
        } else {
            imUnreadText.setVisibility(View.VISIBLE);
            imUnreadText.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
        }
    }

    /**
     * Dispatches on the clicked view's id, and ids without a case do nothing. Several views share
     * an action: yesterday_goods_see_layout and shopData both call onShopDataClick, and
     * setting_btn and right_image both call onShopSettingClick.
     */
    @Override
    public void onClick(View view, MenuActionListener menuActionListener) {
        switch (view.getId()) {
            case R.id.title_layout:
                menuActionListener.onShopInfoClick();
                break;
            case R.id.add_goods:// 添加新品
                menuActionListener.onGoodsNewestClick();
                break;
            case R.id.yesterday_goods_see_layout:
                menuActionListener.onShopDataClick();
                break;
            case R.id.yesterday_order_number_layout:
                menuActionListener.onShopDataPageClick();
                break;
            case R.id.myGoods:// 我的原创
                menuActionListener.onGoodsListClick();
                break;
            case R.id.msgCenter:// 消息通知
                menuActionListener.onMessageCenterClick();
                break;
            case R.id.orderManage:// 订单管理
                // Opening order management hides its badge at once; the badge comes back only when
                // showMerchantData next gets a nonzero count.
                if (orderCountText != null) {
                    orderCountText.setVisibility(View.GONE);
                }
                menuActionListener.onOrderListClick();
                break;
            case R.id.eventReport:// 活动报名
                // The report badge is hidden the same way before onReportClick.
                if (reportCountText != null) {
                    reportCountText.setVisibility(View.GONE);
                }
                menuActionListener.onReportClick();
                break;
            case R.id.shopData:// 店铺数据
                menuActionListener.onShopDataClick();
                break;
            case R.id.setting_btn:// 店铺设置
                menuActionListener.onShopSettingClick();
                break;
            // helpUrl is used only when it starts with "http". Null, "" or a value such as
            // "help/page" falls back to the newbie guide URL from AppPrefs, while an https link
            // passes because it starts with http.
            case R.id.guide: {// 卖家帮助
                String url = helpUrl;
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    url = AppPrefs.getNewbieGuideStep1();
                }
                menuActionListener.onHelpClick(url);
                break;
            }
            // moreUrl is forwarded without checks and can be null or "".
            case R.id.layout_more: // 更多 banner
                menuActionListener.onBannerClick(moreUrl);
                break;
            case R.id.layout_chat_notice: {// 聊天提醒
                menuActionListener.onChatNoticeClick();
                break;
            }
            case R.id.right_image: {// 店铺设置
                menuActionListener.onShopSettingClick();
                break;
            }
            case R.id.left_image: {// 通讯录
                menuActionListener.onPictureClick();
                break;
            }
        }
    }
}
