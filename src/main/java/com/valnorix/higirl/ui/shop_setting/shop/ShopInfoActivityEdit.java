/*
 * Edit screen for the signed-in account's own shop. When the views are ready it posts the
 * account's shop_id to home/IndexShopBase. It fills the form and header from the reply, limits
 * editing by shop_status and stores a group record built from the data. Saving sends
 * buildSubmitParams to setGroupInfoPath. On success it stores the returned model, sets RESULT_OK
 * and finishes.
 */
package com.valnorix.higirl.ui.shop_setting.shop;

import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.LoginGson;
import com.valnorix.higirl.background.model.buyergroup.BuyerGroupInfoModel;
import com.valnorix.higirl.background.model.buyergroup.GroupInfoModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopInfoActivityEdit extends ShopInfoActivityNew {

    /**
     * These are compared with model.data.shop_status as strings. A status that matches none of the
     * branches in applyStatusRestrictions leaves the form as the parent set it.
     */
    private final String statusOpen = "1";            //店铺开启
    private final String statusReview = "0";            //店铺待审核
    private final String statusNone = "-1";
    private final String statusRejected = "-2";            //店铺审核未通过
    private final String statusClosed = "-5";            //店铺已关闭,不能编辑
    private final String statusPaused1 = "-6";            //店铺暂停运行
    private final String statusPaused2 = "-7";            //店铺暂停运行
    private final String statusPaused3 = "-8";            //店铺暂停运行

    @Override
    protected void onViewsReady() {
        super.onViewsReady();

        viewHolder.showDefaultBackground(false);
        viewHolder.setDefaultAvatar(R.drawable.icon_default_user);
        // Starts the base-info request. The form and header fill in only when the reply arrives.
        recycleBitmaps();
    }

    /**
     * Copies the server values into the form and header. An empty background shows the default
     * background, and an empty header URL shows the default avatar. setShopId records group_id.
     */
    private void bindShopBaseInfo(HomeIndexShopBaseModel model) {
        if (model != null && model.data != null) {
            form.shopNameView.setText(model.data.group_name);
            bgImageUrl = model.data.background;
            if (TextUtils.isEmpty(bgImageUrl)) {
                viewHolder.showDefaultBackground(true);
            } else {
                viewHolder.showDefaultBackground(false);
                viewHolder.loadHomeImage(bgImageUrl);
            }
            setShopId(model.data.group_id);
            headerImageUrl = model.data.group_header;
            if (TextUtils.isEmpty(headerImageUrl)) {
                viewHolder.setDefaultAvatar();
            } else {
                viewHolder.loadAvatar(headerImageUrl);
            }


            form.wxAccountView.setText(model.data.weixin_uid);
            form.shopDescView.setText(model.data.group_desc);
            form.mainSaleView.setRightText(model.data.main_category_name);
            // The show and life counts go through CommonUtils.formatCount, while the deal count is
            // shown as a raw number.
            viewHolder.showNum.setText(CommonUtils.formatCount(model.data.showNums));
            viewHolder.lifeNum.setText(CommonUtils.formatCount(model.data.lifeNums));
            viewHolder.chengJiaoNum.setText("" + model.data.dealnums);
        }
    }

    @Override
    protected void handleSave() {
        submitShopInfo();
    }

    /**
     * The progress dialog appears first. A null parameter list closes it and sends no request.
     */
    private void submitShopInfo() {
        showDialog(getString(R.string.register_verify));
        List<NameValuePair> params = buildSubmitParams();
        if (params == null) {
            dismissDialog();
            return;
        }
        RequestHelper.get(this, params, ApiEndpoints.setGroupInfoPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                // Error code -1 shows the network hint. Other errors parse the detail as LoginGson
                // and show its message, or the server-busy text when it has none. An empty detail
                // shows nothing.
                if (exception.getErrorCode() == -1) {
                    AppToast.showShortToast(getResources().getString(R.string.network_error_hint));
                } else {
                    if (!TextUtils.isEmpty(exception.getDetail())) {
                        LoginGson loginGson = HiGirl.getInstance().getHelper().fromJson(exception.getDetail(), LoginGson.class);
                        if (loginGson != null && !TextUtils.isEmpty(loginGson.message)) {
                            AppToast.showShortToast(loginGson.message);
                        } else {
                            AppToast.showShortToastRes(R.string.serverbusy);
                        }
                    }
                }
            }

            public void handleResponse(String json) {
                // The dialog is closed for every completed response, before any parsing.
                dismissDialog();
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                BuyerGroupInfoModel model = HiGirl.getInstance().getHelper().fromJson(json, BuyerGroupInfoModel.class);
                if (model != null) {
                    if (model.code == 0) {
                        AppToast.showShortToast(model.message);
                        // On code 0 the returned model is stored three ways, and then the screen
                        // reports RESULT_OK and closes.
                        saveEncounter(model);
                        saveChatEncounter(model);
                        saveGroupToAccount(model);
                        setResult(RESULT_OK);
                        finish();
                        // A successful save moves the settle-down flag from 1 to 2; any other
                        // value is left unchanged.
                        if (AppPrefs.getSettleDown() == 1){
                            AppPrefs.setSettleDown(2);
                        }
                    } else {
                        AppToast.showShortToast(model.message);
                    }
                }
            }
        });
    }


    /**
     * A rejected shop only gets an alert, with the reason when one is given, and editing stays
     * open. Review, closed and the three paused codes alert and lock the form, the avatar and the
     * background button. For an open shop the name is locked, and the WeChat account and main
     * category stay editable only while empty. For example, an open shop with an empty weixin_uid
     * keeps that field enabled.
     */
    private void applyStatusRestrictions(HomeIndexShopBaseModel model) {
        if (model != null && model.data != null) {
            //根据店铺状态限制可编辑的内容
            if (TextUtils.equals(statusRejected, model.data.shop_status)) {//审核未通过,有原因时一并提示
                showAlert("店铺审核未通过 " + (TextUtils.isEmpty(model.data.reject_reason) ? "" : "，原因" + ":" + model.data.reject_reason));
            } else if (TextUtils.equals(statusReview, model.data.shop_status)) {
                showAlertRes(R.string.text_info_edit_hint_review);
                form.disableEditing();
                viewHolder.showDefaultBackground(false);
                viewHolder.setAvatarEnabled(false);
                viewHolder.infoAddBg.setEnabled(false);
            }
            else if (TextUtils.equals(statusClosed, model.data.shop_status)) {
                showAlertRes(R.string.text_info_edit_hint_close);
                form.disableEditing();
                viewHolder.showDefaultBackground(false);
                viewHolder.setAvatarEnabled(false);
                viewHolder.infoAddBg.setEnabled(false);
            }
            else if (TextUtils.equals(statusPaused1, model.data.shop_status) || TextUtils.equals(statusPaused2, model.data.shop_status) || TextUtils.equals(statusPaused3, model.data.shop_status)) {
                showAlertRes(R.string.text_info_edit_hint_pause);
                form.disableEditing();
                viewHolder.showDefaultBackground(false);
                viewHolder.setAvatarEnabled(false);
                viewHolder.infoAddBg.setEnabled(false);
            }
            else if (TextUtils.equals(statusOpen, model.data.shop_status)) {
                form.shopNameView.setEnabled(false);
                if (TextUtils.isEmpty(model.data.weixin_uid)) {
                    form.wxAccountView.setEnabled(true);
                } else {
                    form.wxAccountView.setEnabled(false);
                }

                if (TextUtils.isEmpty(model.data.main_category_name)) {
                    form.mainSaleView.setEnabled(true);
                } else {
                    form.mainSaleView.setEnabled(false);
                }
            }
        }
    }

    /**
     * With no account, no request is made and the form stays as the parent left it.
     */
    private void recycleBitmaps() {
        if (account != null) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("shop_id", account.shop_id));
            RequestHelper.postWithLogin(this, params, "home/IndexShopBase", new ApiCallback<HomeIndexShopBaseModel>() {
                @Override
                public void onComplete(HomeIndexShopBaseModel result) {
                    handleResponse(result);
                }

                @Override
                public void onException(ApiException exception) {
                    AppToast.showError(exception, "获取群详情失败");
                }

                public void handleResponse(HomeIndexShopBaseModel model) {
                    if (model != null && model.code == 0) {
                        // An empty shop_status skips binding, restrictions and storing, even when
                        // the code is 0.
                        if (model.data != null && !TextUtils.isEmpty(model.data.shop_status)) {
                            bindShopBaseInfo(model);
                            applyStatusRestrictions(model);
                            BuyerGroupInfoModel groupInfoModel = buildGroupInfo(model.data);
                            // Stores the fetched data in the same shape that a successful save
                            // stores.
                            saveEncounter(groupInfoModel);
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps a single GroupInfoModel in the groupList of a new BuyerGroupInfoModel, leaving its
     * code and message unset. Some names change on the way: city_name becomes city, country_name
     * becomes country and shop_ctime becomes ctime.
     */
    private BuyerGroupInfoModel buildGroupInfo(HomeIndexShopBaseModel.Data shopData) {
        BuyerGroupInfoModel buyerGroupInfoModel = new BuyerGroupInfoModel();
        // Data is an inner class, so it needs the outer instance to create it.
        buyerGroupInfoModel.data = buyerGroupInfoModel.new Data();
        buyerGroupInfoModel.data.groupList = new ArrayList<>();
        GroupInfoModel groupInfoModel = new GroupInfoModel();
        groupInfoModel.account_id = shopData.account_id;
        groupInfoModel.city = shopData.city_name;
        groupInfoModel.country = shopData.country_name;
        groupInfoModel.ctime = shopData.shop_ctime;
        groupInfoModel.group_desc = shopData.group_desc;
        groupInfoModel.group_header = shopData.group_header;
        groupInfoModel.group_id = shopData.group_id;
        groupInfoModel.group_name = shopData.group_name;
        groupInfoModel.group_status = shopData.group_status;
        groupInfoModel.group_tags = shopData.group_tags;
        groupInfoModel.weixin_uid = shopData.weixin_uid;
        groupInfoModel.group_type = shopData.group_type;
        groupInfoModel.main_category_name = shopData.main_category_name;
        groupInfoModel.purchasing_advantages = shopData.purchasing_advantages;
        buyerGroupInfoModel.data.groupList.add(groupInfoModel);
        return buyerGroupInfoModel;
    }
}
