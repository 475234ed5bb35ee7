/*
 * Holds the server roots and the relative endpoint paths that network calls join together: paths
 * carry no leading slash, and the roots end with one. switchServerEnvironment picks the four
 * current roots for an environment number. Only for environment 0 does it read overrides from
 * AppPrefs, through resolveUrl, which also keeps the trailing slash. All fields are public static
 * and mutable, so every caller shares one set, and currentImUrl and currentImPushUrl stay null
 * until switchServerEnvironment has run once. apiWhitelist and isOutsideWhitelist test a path by
 * exact string match, and parseJsonObject turns response text into a JSONObject or null.
 */
package com.valnorix.higirl.background.api;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API地址集合
 * 
 */
public class ApiEndpoints {

	/**
	 * defaultBaseUrl and currentBaseUrl copy this reference during class initialization, so
	 * reassigning videoBaseUrl later does not change either of them.
	 */
	public static String videoBaseUrl = "http://v.mall.example/";
	public static String defaultBaseUrl = videoBaseUrl;
	public static String previewBaseUrl = "http://v.preview.mall.example/";
	public static String bizApiBaseUrl = "http://bizapp.api.mall.example/";
	/**
	 * Both current roots start equal to the built-in roots, so code that runs before
	 * switchServerEnvironment still has a base; switchServerEnvironment overwrites both.
	 */
	public static String currentBaseUrl = videoBaseUrl;
	public static String currentBizBaseUrl = bizApiBaseUrl;

    /**
     * Only switchServerEnvironment reads these private IM and push roots, choosing one of each
     * group per environment; the push roots carry explicit ports.
     */
    private static String imUrl = "http://im.mall.example/";
	private static String imPreviewUrl = "http://im.preview.mall.example/";
	private static String imLabUrl = "http://lab10.im.mall.example/";

	private static String imPushUrl = "http://push.mall.example:3090/";
	private static String imPushPreviewUrl = "http://push.preview.mall.example:3080/";
	private static String imPushLabUrl = "http://lab10.push.mall.example:3090/";
	/**
	 * These have no initializer, so they stay null until switchServerEnvironment runs; anything
	 * building IM or push URLs must run after it.
	 */
	public static String currentImUrl;
	public static String currentImPushUrl;
	
	public static String checkAppVersionPath = "base/checkAppVersion";

	public static String accountSummaryPath = "account/summary";
	public static String logoutPath = "account/logout";

    public static String imageUploadPath = "image/upload";

	public static String updateDeviceTokenPath = "push/update_device_token";   //上传推送ID
	public static String uploadPushStatusPath = "push/upload_enabled_status";  // 上传当前推送状态：是/否开启

	public static String addressListPath = "address/get_list"; // 地址列表
    public static String groupCertificationPath = "group_chat/group_Certification";
    public static String orderDetailPath = "order/get_detail";
    public static String searchMessageListPath = "chat/SearchMessageList";
    public static String getGroupPushStatusPath = "group_chat/get_PushStatus";

	public static String createBankcardPath = "bankcard/create";    // 创建银行卡
	public static String bankcardDetailPath = "bankcard/get_detail"; // 获取银行卡详情
	public static String withdrawPath = "order_pay/withdraw";       // 提现
	public static String withdrawListPath = "bill/withdraw_list";   // 提现明细
	public static String billSummaryPath = "bill/summary";          //账单汇总
	public static String agreementStatusPath = "account/agreement_status";// 用户是否签订协议
	public static String billListPath = "bill/get_list";            // 账单明细
	public static String provinceCityPath="bankcard/GetProvinceCity";//地址省市区联动
    public static String shopGoodsListPath = "shop/get_goods_list"; //店铺商品

	// 保证金
	public static String guarantyAccountQueryPath = "guaranty/accountQuery";// 查询保证金
	public static String guarantyPayRequestPath="guaranty_pay/request";
	public static String guarantyRecordsPath="guaranty/records";

    public static String incomeDetailListPath = "bill/IncomeDetailList";//"收益明细"列表接口
    public static String cancelListPath = "order/get_cancel_list";//拒绝订单列表
    public static String handleCancelPath = "order/handle_cancel";  //处理取消订单
	public static String orderListPath = "order/get_list";  // 订单列表
	public static String orderPromptPath = "order/prompt";
	public static String orderPreparingPath = "order/preparing"; // 备货中
	public static String orderCancelPath = "order/cancel";  // 取消订单
	public static String sendOrderPath = "order/sendNew";	// 发货
	public static String orderReceiveDelayPath = "order/orderReceiveDelay";    // 延迟收货
	public static String fullRefundPath = "order/OrderFullRefundment";         //全额退款
	public static String changeFreightPath = "order/ChangeFreight";            //运费修改
	public static String orderListForImPath = "order/get_list_forim";
	public static String appendLogisticsPath = "order_express/appendLogistics";
	public static String logisticsListPath = "logistics/Get_logistics_list"; //查看物流轨迹
	public static String expressLogisticsListPath = "Express/Get_Logistics_List";
	public static String authorizeThirdPath = "account/authorize4third";  //第三方授权
	public static String updateEmailPath = "account/updateEmail";  //修改绑定邮箱
	public static String requireIdentityCardPath = "order/RequireIdentityCard";//跨境商品要求输入购买者信息

	public static String createGoodsPath = "goods_service/goods/create_goods";   // 新建商品
	public static String updateGoodsPath = "goods_service/goods/update_goods";  // 编辑商品
    public static String goodsDetailPath = "goods_service/goods/detail";
	public static String mapListPath = "goods_service/map/get_map_list";
	public static String saveBrandPath = "goods_service/brand/save";          //新建品牌
	public static String offSalePath = "goods_service/goods/offsale";         //下架
	public static String onSalePath = "goods_service/goods/onsale";         //上架
	public static String fastUpdateGoodsPath = "goods/fastUpdate";//快速编辑商品

	/**
	 * Holds the same string as shopGoodsListPath, so both names reach one endpoint; reassigning
	 * one field at runtime leaves the other unchanged.
	 */
	public static String shopGoodsAltListPath = "shop/get_goods_list";
    public static String bullsCircleDetailPath = "shop/bullsCircleDetail";
    public static String bullsCircleDetailNewPath = "shop/bullsCircleDetailNew";

    public static String boardListPath = "board/get_board_list";//获取店铺首页装修信息

    public static String goodsListPath = "goods/get_list"; // 获取商品列表-new
    public static String goodsDetailInfoPath = "goods/get_detail"; // 获取商品详情
    public static String deleteGoodsPath = "goods/delete_goods";

    public static String checkGroupCertificationPath = "group_chat/check_Certification";
    public static String updateCverPath = "account/updateCver";

    public static String commonTypesPath = "server/common_types";
    public static String loginPath = "account/login";
    public static String buyerRegisterPath = "account/buyer_Register";//注册
	public static String shopSmsCodePath = "verifycode/shop_sms"; // 发送通用短信验证码
	public static String bankcardSmsCodePath = "verifycode/bankcard_sms"; // 发送绑定银行卡时的短信验证码
	public static String resetPasswordPath = "account/reset_password";
	public static String countryCodeInfoPath = "account/get_CountrycodeInfo";

	public static String createFavoritePath = "favorite/create"; // 收藏
	public static String deleteFavoritePath = "favorite/delete"; // 取消收藏
	public static String showListPath = "show/show_list";
	public static String groupChatPath ="chat/GetGroupChat"; // My Chats

	public static String setGroupNamePath="group_chat/set_GroupName";//设置群名称
	public static String setGroupAreaPath="group_chat/set_GroupArea";
	public static String setGroupDescPath="group_chat/set_GroupDesc";

	public static String createGroupPath="group_chat/creategroupNew";
	public static String setGroupInfoPath="group_chat/set_GroupInfoNew";

    public static String propertyValueTreePath = "goods_service/category/get_property_value_tree";   //获取商品通用属性

    public static String categoryListPath = "goods_service/category/get_category_list"; // 获取商品类别
	public static String brandListPath = "goods_service/brand/getList"; // 品牌查询
	/**
	 * Holds the same string as brandListPath; the two fields are independent variables that only
	 * start out equal.
	 */
	public static String brandListAltPath = "goods_service/brand/getList"; // 品牌查询
	public static String storeTypeMapListPath = "goods_service/map/get_storetype_map_list";  //获取店铺类型
	public static String bondWarehouseMapListPath = "goods_service/map/get_bondwarehouse_map_list";  //获取保税仓库
	public static String shopDayAssessDetailPath = "account/getShopDayAssessDetail";// 日报报表获取数据接口
	public static String transportAllPath = "order/GetTransportAll";    //所有物流配置
    public static String groupDetailPath = "shop/Get_group_detail";

	public static String privateChatInfoPath = "chat/privateChatInfo";//私信信息
	public static String groupDetailInfoPath = "group_chat/get_Detail";//群详情
	public static String setGroupPushStatusPath = "group_chat/Set_PushStatus";//设置群是否推送
	public static String createWelfarePath = "welfare/create";
	public static String checkWelfarePath = "welfare/check";
	public static String groupNoticePath = "group_chat/getGroupNotice";
	public static String createGroupNoticePath = "group_chat/createGroupNotice";//创建群公告
	public static String deleteGroupNoticePath = "group_chat/delGroupNotice";//删除群公告

	public static String noticeListPath = "notice/noticeList";
    public static String reportEventListPath = "event/get_reportevent_list";
    public static String reportEventInfoPath = "event/get_reportevent_info";
    public static String reportEventShopGoodsPath = "event/get_reportevent_shop_goods";
    public static String createReportEventShopGoodsPath = "event/create_reportevent_shop_goods";
    public static String unreadNoticePath ="notice/get_unread";
    public static String noticeFeedPath = "notice/get_list";
    public static String readNoticePath = "notice/read";
    public static String createOrientedCouponPath = "shop_coupon/CreateOrientedCoupon";//创建优惠券
    public static String publicCouponListPath = "shop_coupon/couponList4Pub";//获取公共优惠券
    public static String privateCouponListPath = "shop_coupon/couponList4Pri";//获取私有优惠券
    public static String collectCouponPath = "shop_coupon/CollectCoupon";//优惠券接收接口
    public static String createRefundAddressPath = "refund_biz/addressCreate";//创建卖家退货地址
    public static String returnAddressPath = "shop/ReturnAddress";//获取商家退货地址
    public static String refundAddressListPath = "refund_biz/addressList";//获取退货地址列表
    public static String editRefundAddressPath = "refund_biz/addressEdit";//更改退货地址
    public static String deleteRefundAddressPath = "refund_biz/addressDel";//删除退货地址
    public static String setDefaultRefundAddressPath = "refund_biz/addressSetDefault";//设置/取消成为默认
    public static String uncompletedRefundCountPath = "refund_biz/uncompletedNumber";//获取未完成退款的数量
    public static String refundListPath = "refund_biz/refundList";//退款列表
    public static String shopLifeListPath = "life/shop_life_list";//店铺生活圈列表
    public static String deleteLifeFavoritePath = "favorite/delete_favo";//删除生活圈点赞
    public static String createLifeFavoritePath = "favorite/create_favo";//生活圈点赞
    public static String lifeDetailPath = "life/get_detail";//生活圈内容详情
    public static String lifeDetailCommentListPath = "life/detail_comment_list";//评论列表
    public static String deleteLifeCommentPath = "life/delete_comment";//删除评论
    public static String reportLifeCommentPath = "life/report_comment";//举报评论
    public static String addLifeCommentPath = "life/add_comment";//评论
    public static String basicInfoPath = "basic/info";
    public static String deleteLifePath = "life/delete";//删除生活圈信息
    public static String individualCommentListPath = "life/individual_comment_list";//个人消息信息
    public static String individualMessageCountPath = "life/individual_message_count";//消息未读数
    public static String shopLifeFavoriteListPath = "life/get_shop_life_favorite_list";//获取生活圈点赞列表
    public static String cleanShopLifeFavoriteListPath = "life/clean_shop_life_favorite_list";//清空生活圈点赞列表

    public static String statisticsPath = "statistics/higo_bussiness";//埋点
	public static String getDeviceIdPath = "push/get_device_id";
	public static String pushReportPath = "push/report";

	// The names the order screens use (OrderDetailActivity, FragmentOrderListNew,
	// FragmentUpdateExpress, FragmentUpdateFlight); the first six are paths declared above.
	public static String ORDER_DETAIL = orderDetailPath;
	/**
	 * These aliases copy their source field's value during class initialization, so reassigning
	 * orderPreparingPath afterwards, for example, leaves PREPARE_GOODS as it was.
	 */
	public static String PREPARE_GOODS = orderPreparingPath;
	public static String DELAY_RECEIVE = orderReceiveDelayPath;
	public static String MODIFY_ORDER_FREIGHT = changeFreightPath;
	public static String APPLY_IDENTITY_SUPPLEMENT = requireIdentityCardPath;
	public static String SUPPLEMENT_LOGISTICS = appendLogisticsPath;   // 补充一段物流
	/**
	 * Unlike the aliases above, these two are literal paths with no counterpart field.
	 */
	public static String SUPPLEMENT_EXPRESS = "order_express/updateLogistics"; // 修改某段物流
	public static String ORDER_SEARCH = "order/search";   // 按订单号搜索订单

	/**
	 * api白名单列表
	 */
	public static List<String> apiWhitelist = Arrays.asList(

		"server/server_conf",
		"server/upload_network_diagnostics_report", //向服务器上传网络诊断结果

        "goods_service/category/get_sku_property_value_tree",

		ApiEndpoints.groupChatPath,
		ApiEndpoints.showListPath,
		ApiEndpoints.commonTypesPath,
		ApiEndpoints.loginPath,//登录
		ApiEndpoints.shopSmsCodePath,
		ApiEndpoints.resetPasswordPath,
		ApiEndpoints.buyerRegisterPath,  //注册
		ApiEndpoints.countryCodeInfoPath,//国家电话码
		ApiEndpoints.statisticsPath,
		"server_config/NetworkHost",

		ApiEndpoints.pushReportPath,
		ApiEndpoints.getDeviceIdPath

	);

	/**
	 * IM接口
	 */
	public static List<String> imApiList = Arrays.asList(
			"im/open_huahua_conf",// IM 配置接口
			"im/publish",// IM转发
			"im/unsubscribe",// 取消IM转发
			"im/open_history_new",// 消息历史记录接口
			"im/open_higo_recently", // 群聊未读消息和最后一条id接口
			"im/open_group_list", // 我的群聊列表
			"im/open_userinfo",// 用户信息接口
			"im/open_group_add",// 群成员添加接口
			"im/open_group_del",// 群成员删除接口
			"im/open_group_set_free",// 群成员禁言接口
			"im/open_group_get_allfree",// 获取群聊禁言的用户列表
			"im/open_msg_num",// 未读消息数量接口

			"im/open_report", // 上报接口

			"im/udr_add", //udr服务添加接口
			"im/udr_update", // udr修改接口
			"im/udr_delete", // udr删除接口
			"im/udr_get", // udr获取接口

			"im/settings", // 获取当前用户设置
			"im/open_nodisturb_setting", // 更新当前用户是否消息免打扰

			"im/open_messagetip_setting", // 更新用户的消息通知设置
			"im/open_autoreply_add", // 新增自动回复内容
			"im/open_autoreply_get", // 查询自动回复内容
			"im/open_autoreply_delete", // 删除自动回复内容
			"im/open_autoreply_update" // 修改自动回复内容
	);

	/**
	 * 设置环境变量
	 * @param env 环境变量
	 * */
	public static void switchServerEnvironment(int env) {
		// Only case 0 consults stored overrides; cases 1 and 2 and the default use fixed roots.
		// Any number other than 0, 1 or 2 falls to the default branch, which restores the built-in
		// set.
		switch (env) {
			case 0:
				currentBaseUrl = resolveUrl("key_base_url", defaultBaseUrl);
				currentBizBaseUrl = resolveUrl("key_base_new_url", bizApiBaseUrl);
				currentImUrl = resolveUrl("key_im_url", imUrl);
				currentImPushUrl = resolveUrl("key_im_push_url", imPushUrl);
				break;
			case 1:
				// Case 1 keeps videoBaseUrl and bizApiBaseUrl and switches only IM and push to
				// imLabUrl and imPushLabUrl.
				currentBaseUrl = videoBaseUrl;
				currentBizBaseUrl = bizApiBaseUrl;
				currentImUrl = imLabUrl;
				currentImPushUrl = imPushLabUrl;
				break;
			case 2:
				// Case 2 swaps in the preview base, IM and push roots but keeps bizApiBaseUrl as
				// the business root.
				currentBaseUrl = previewBaseUrl;
				currentBizBaseUrl = bizApiBaseUrl;
				currentImUrl = imPreviewUrl;
				currentImPushUrl = imPushPreviewUrl;
				break;
			default:
				currentBaseUrl = defaultBaseUrl;
				currentBizBaseUrl = bizApiBaseUrl;
				currentImUrl = imUrl;
				currentImPushUrl = imPushUrl;
				break;
		}
	}

	/**
	 * The parameter shadows the defaultBaseUrl field, so the reassignment below changes only this
	 * local value, never the field.
	 */
	private static String resolveUrl(String key, String defaultBaseUrl) {
		String envDefaultUrl = AppPrefs.getString2(key, defaultBaseUrl);
		// When the key is absent, getString2 already returns the fallback; this check matters when
		// an empty string was saved, which then also falls back to the passed default.
		if (!TextUtils.isEmpty(envDefaultUrl)) {
			defaultBaseUrl = envDefaultUrl;
		}
		return !defaultBaseUrl.endsWith("/") ? defaultBaseUrl + "/" : defaultBaseUrl;
	}

	/**
	 * @return 是否不在api白名单中
     */
	public static boolean isOutsideWhitelist(String path) {
		// List.contains compares with equals, so only an exact match counts: "account/login" is
		// whitelisted, but "/account/login" or a path with a query string yields true. The list
		// holds the values the path fields had at class load.
		if (apiWhitelist.contains(path)) {
			return false;
		}
		return true;
	}

	public static JSONObject parseJsonObject(String str) {
		JSONObject obj = null;
		try {
			// Invalid JSON is caught and only its stack trace printed, so the method returns null
			// instead of throwing and callers must check for null.
			obj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
