/*
 * Base screen that shows a shop as a pull-to-zoom page under a title bar that fades as the page
 * scrolls. createIntent picks one of three subclasses by type and passes the shop id as an extra.
 * onCreate reads that id, stacks the subclass's pull view and the title bar in a FrameLayout,
 * binds the inflated views into a ShopViewHolder, and requests the group detail when an id is
 * present. The reply fills the header and sets groupId, and the share handlers read the detail
 * field.
 */
package com.valnorix.higirl.ui.shop_setting.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.group_detail.detailnew.GroupDetailResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.shop_setting.shop.edit.ShopViewHolder;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.valnorix.higirl.widget.views.PullToZoomViewBase;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ShopInfoActivity<T extends PullToZoomViewBase> extends BaseActivity implements View.OnClickListener, ShareView.ShareClickListener {

    /**
     * Created in onCreate after handleIntent and before setupViews; every view access below goes
     * through it.
     */
    protected ShopViewHolder viewHolder;

    private FrameLayout rootLayout;
    protected T pullToZoomView;
    protected View titleBarView;
    protected View zoomView;
    protected View headerView;

    /**
     * Source of the share title, text, image and link; each share handler checks it and its data
     * for null first.
     */
    protected GroupDetailResponse detail;

    /**
     * Set from the loaded detail's shopId in bindShopInfo, so it stays null and hasGroupId stays
     * false until a reply with data arrives.
     */
    protected String groupId;
    /**
     * Read from the "shop_id" extra; when it is empty, no detail request is sent.
     */
    private String shopId;

    private ShareView shareDialog;

    public String getShopId() {
        return shopId;
    }

    /**
     * Changing it after onCreate does not reload anything, since loadShopInfo runs only from
     * setupViews.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Opens the new-shop screen (type 2) with an empty id, so no extra is attached.
     */
    public static Intent createIntent(Activity activity) {
        return createIntent(activity, "",2);
    }

    public static Intent createIntent(Activity activity, String shopId) {
        return createIntent(activity, shopId, 0);
    }

    /**
     * create Intent for ShopInfoActivitys, specified by type
     *
     * @param activity caller context
     * @param shopId ShopId
     * @param type 0: default view, 1: edit view, 2: new shop view
     * @return Intent
     */
    public static Intent createIntent(Activity activity, String shopId, int type) {
        // Any type other than 1 or 2, for example 5, falls through to the default view subclass.
        Class<? extends ShopInfoActivity> cls;
        switch (type) {
            case 1:
                cls = ShopInfoActivityEdit.class;
                break;
            case 2:
                cls = ShopInfoActivityNew.class;
                break;
            case 0:
            default: cls = ShopInfoActivityDefault.class;
                break;
        }
        Intent result = new Intent(activity, cls);
        // Only a non-empty id is attached, so for a missing one handleIntent later reads null.
        if (!TextUtils.isEmpty(shopId))
            result.putExtra("shop_id", shopId);
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        rootLayout.setId(R.id.rootView);
        setContentView(rootLayout);
        // Subclass hook that runs before the shop id is read and before viewHolder exists.
        initViews3();
        handleIntent(getIntent());

        viewHolder = new ShopViewHolder(this);

        setupViews();

        // Integer.MAX_VALUE clamps to 355, which gives alpha 1: the title bar background starts
        // fully transparent and the title text invisible.
        applyScrollOffset(Integer.MAX_VALUE);
    }

    protected void initViews3() {

    }

    protected void handleIntent(Intent intent) {
        if (intent == null)
            return;
        shopId = intent.getStringExtra("shop_id");
    }

    protected void onViewsReady() {

    }

    // Fades the title bar in as the header scrolls away (offset clamped to 0..355)
    private void applyScrollOffset(float scrollOffset) {
        if (scrollOffset > 355.0F)
            scrollOffset = 355.0F;
        else if (scrollOffset <= 0)
            scrollOffset = 0;

        viewHolder.actionLayout.setBackgroundResource(R.drawable.title_bg);
        // For example, offset 177.5 gives alpha 0.5, a background alpha of 127 (255 - 127.5,
        // truncated) and a title text alpha of 127.
        float alpha = scrollOffset / 355.0F;
        viewHolder.backButton.setFadeFraction(alpha);
        viewHolder.shareButton.setFadeFraction(alpha);
        viewHolder.actionLayout.getBackground().setAlpha((int) (255 - 255 * alpha));

        int titleTextColor = Color.argb((int) ((1-alpha) * 255), 0x55, 0x55, 0x55);
        viewHolder.actionTitle.setTextColor(titleTextColor);
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Index 0 puts the pull view beneath the title bar, which is added at index 1 and so drawn
        // on top.
        pullToZoomView = createPullView();
        rootLayout.addView(pullToZoomView, 0);

        titleBarView = inflater.inflate(R.layout.activity_shop_info_title_bar, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.header_height));
        layoutParams.gravity = Gravity.TOP;
        rootLayout.addView(titleBarView, 1, layoutParams);
        viewHolder.bindActionBar(titleBarView);

        zoomView = inflater.inflate(R.layout.activity_shop_info_bg, null);
        pullToZoomView.setZoomView(zoomView);
        viewHolder.bindHomeImage(zoomView);

        headerView = inflater.inflate(R.layout.activity_shop_info_header, null);
        pullToZoomView.setHeaderView(headerView);
        viewHolder.bindInfo(headerView);

        // setupHeader runs only after the title bar, zoom image and header are bound and click
        // handling is set.
        viewHolder.setActionClickListener(this);
        setupHeader();

        pullToZoomView.setOnPullScrollListener(new PullToZoomViewBase.OnPullScrollListener() {
            @Override
            public void onPullScroll(int scrollOffset) {
                // Shifts the pull offset by 355: an offset of 0 maps to 355 (transparent bar), and
                // an offset of -355 or lower clamps to 0 (opaque bar).
                applyScrollOffset(scrollOffset + 355);
            }
        });

        // The detail request is sent only for a non-empty shop id; a new-shop screen created
        // without an id skips it.
        if (!TextUtils.isEmpty(shopId)) {
            loadShopInfo();
        }
        onViewsReady();
    }

    private void loadShopInfo() {
        // The progress dialog shown here is dismissed on both the success path and the failure
        // path.
        showDialog();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("group_id", getShopId()));
        RequestHelper.get(this, params, ApiEndpoints.bullsCircleDetailNewPath,
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String response) {
                        onDetailLoaded(response);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        dismissDialog();
                        AppToast.showError(exception, "获取信息失败");
                    }

                    public void onDetailLoaded(String data) {
                        dismissDialog();

                        GroupDetailResponse response = HiGirl.getInstance().getHelper().fromJson(data, GroupDetailResponse.class);
                        bindShopInfo(response);
                    }
                });
    }

    /**
     * Called once from setupViews after the header views are bound; each subclass fills the header
     * here.
     */
    protected abstract void setupHeader();

    protected void bindShopInfo(GroupDetailResponse response) {
        if (response == null || response.data == null)
            return;

        groupId = response.data.shopId;

        // An empty name falls back to a fixed label in both the header and the title bar.
        if (!TextUtils.isEmpty(response.data.groupName)) {
            viewHolder.groupName.setText(response.data.groupName);
            viewHolder.actionTitle.setText(response.data.groupName);
        } else {
            viewHolder.groupName.setText("买手圈详情");
            viewHolder.actionTitle.setText("买手圈详情");
        }

        // A zero badge count hides the counter and resets its text to "0"; any other count is
        // shown as formatted by CommonUtils.
        if (response.data.badgeCount != 0) {
            viewHolder.messageNum.setVisibility(View.VISIBLE);
            viewHolder.messageNum.setText(CommonUtils.formatCount(response.data.badgeCount));
        } else {
            viewHolder.messageNum.setVisibility(View.GONE);
            viewHolder.messageNum.setText("0");
        }

        // Only the value 1 shows the label; any other value hides the label and clears its text.
        if (response.data.isSuperGreat == 1) {
            viewHolder.chaozanText.setText("超赞买手");
            viewHolder.chaozanText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chaozanText.setText("");
            viewHolder.chaozanText.setVisibility(View.GONE);
        }
        viewHolder.updateTimeText.setText(CommonUtils.formatTimeSmart(response.data.updateTime));
        viewHolder.createTimeText.setText(CommonUtils.formatTimeSmart(response.data.createTime));
        viewHolder.memberCountText.setText(response.data.membersCount + "" );
        String goodAt = "";
        if(!TextUtils.isEmpty(response.data.goodAt)){
            goodAt = response.data.goodAt;
        }
        // Extra skills are appended after a comma, so goodAt "A" with goodAtExtra "B" gives "A,B";
        // an empty extra leaves goodAt as it is.
        if (!TextUtils.isEmpty(response.data.goodAtExtra)) {
            goodAt = goodAt + ("," + response.data.goodAtExtra);
        }
        viewHolder.goodAtText.setText(goodAt);
    }

    protected boolean hasGroupId() {
        return !TextUtils.isEmpty(groupId);
    }

    /**
     * Called from setupViews to supply the pull-to-zoom container; the zoom and header views are
     * attached to whatever it returns.
     */
    protected abstract T createPullView();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.btn_share:
                // Reuses the dialog that ShareView.getShareView returns, or builds a new one with
                // this activity as its click listener.
                shareDialog = ShareView.getShareView(this);
                if (shareDialog == null) {
                    shareDialog = new ShareView(ShopInfoActivity.this, this);
                }
                shareDialog.setGroupShareVisibility(View.INVISIBLE);
                shareDialog.show();
                break;
        }
    }
    @Override
    public void onWeChatClick() {
        // Does nothing without a WeChat API object; with one but no detail data, a toast reports
        // that the share data is incomplete.
        if (HiGirl.getInstance().getWxApi() != null) {
            if (detail != null && detail.data != null) {
                showDialog();
                // The share image is fetched as a bitmap first, and the dialog is dismissed and
                // the share sent only in onSuccess.
                ImageWrapper.with(HiGirl.getInstance()).load(detail.data.shareImageUrl).fetch(new ImageWrapper.CallBack() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        dismissDialog();
                        HiGirl.getInstance().getUtilsHolder().shareToWeChat(detail.data.shareTitle, detail.data.shareContent, bitmap, detail.data.shareUrl);
                    }
                });
            } else {
                AppToast.showShortToast("分享数据不完整");
            }
        }
    }

    @Override
    public void onWeixinClick() {
        if (HiGirl.getInstance().getWxApi() != null) {
            if (detail != null && detail.data != null) {
                showDialog();
                ImageWrapper.with(HiGirl.getInstance()).load(detail.data.shareImageUrl).fetch(new ImageWrapper.CallBack() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        dismissDialog();
                        HiGirl.getInstance().getUtilsHolder()
                                .shareToWeixin(detail.data.shareTitle,
                                        detail.data.shareContent,
                                        bitmap, detail.data.shareUrl);
                    }
                });
            } else {
                AppToast.showShortToast("分享数据不完整");
            }
        }
    }

    @Override
    public void onQzoneClick() {
        // QQ shares pass the image URL instead of a bitmap, and missing detail data is ignored
        // without a toast.
        if (detail != null && detail.data != null) {
            HiGirl.getInstance().getUtilsHolder().shareToQzone(this, detail.data.shareTitle, detail.data.shareContent, detail.data.shareImageUrl, detail.data.shareUrl);
        }
    }

    @Override
    public void onQFriendClick() {
        if (detail != null && detail.data != null) {
            HiGirl.getInstance().getUtilsHolder().shareToQQ(this, detail.data.shareTitle, detail.data.shareContent, detail.data.shareImageUrl, detail.data.shareUrl);
        }
    }

    @Override
    public void onGroupClick() {

    }

    protected Activity getActivity() {
        return this;
    }
}
