/*
 * Overlay menu of actions (edit, share, take off or put on sale, delete) for one goods item on the
 * goods list screen, placed beside the tapped anchor icon. toggle chooses between show and hide.
 * show records the item, anchor and list status, restyles the buttons for that status and
 * positions the content; hide resets the anchor icon, padding and offset. Every button click hides
 * the menu first; the sale and delete actions then ask for confirmation, send a GET request with
 * the goods id and, on success, refresh the matching list in the host activity. The hosting
 * Context must be an ActivityGoodsList, since init casts it.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.valnorix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsFunctionView extends LinearLayout implements View.OnClickListener {
    private ActivityGoodsList activity;
    private GoodsInfoModel goodsInfo;
    private View anchorView;
    /**
     * Status of the list the item came from, captured at show time; it picks the button styling,
     * dialog texts and which list is refreshed after a request.
     */
    private int listStatus;
    private int statusBarHeight;

    private ImageView shareImage;
    private TextView shareText;
    private ImageView secondImage;
    private TextView secondText;
    private View contentView;

    public GoodsFunctionView(Context context) {
        super(context);
        init(context);
    }

    public GoodsFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Throws ClassCastException unless inflated in an ActivityGoodsList; activity is used for
        // dialogs, requests and list refreshes.
        activity = (ActivityGoodsList) context;
        LayoutInflater.from(context).inflate(R.layout.view_goods_function, this, true);
        shareImage = (ImageView) findViewById(R.id.share_image);
        shareText = (TextView) findViewById(R.id.share_text);
        secondImage = (ImageView) findViewById(R.id.second_image);
        secondText = (TextView) findViewById(R.id.second_text);
        contentView = findViewById(R.id.content_view);
        // Read once here; show subtracts it from the anchor's screen position, which counts from
        // the very top of the screen.
        statusBarHeight = getStatusBarHeight();
        // Goes through the override below, so the four buttons, not this layout, get this view as
        // their listener.
        setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.edit_btn).setOnClickListener(l);
        findViewById(R.id.pulloff_btn).setOnClickListener(l);
        findViewById(R.id.share_btn).setOnClickListener(l);
        findViewById(R.id.delete_btn).setOnClickListener(l);
    }

    private void show(GoodsInfoModel goodsInfo, View anchorView, final int listStatus) {
        // Status 4 shows the put-on-sale icon and label (上架) on the second button, greys the share
        // label and disables share; every other status offers take-off-sale (下架) with share
        // enabled.
        if (listStatus == 4) {
            findViewById(R.id.share_btn).setClickable(false);
            findViewById(R.id.pulloff_btn).setVisibility(VISIBLE);
            findViewById(R.id.pulloff_btn).setClickable(true);
            secondImage.setImageResource(R.drawable.goods_list_add);
            secondText.setTextColor(getResources().getColor(R.color.white));
            secondText.setText("上架");
            shareImage.setImageResource(R.drawable.goods_details_share);
            shareText.setTextColor(getResources().getColor(R.color.text_gray_656074));
        } else {
            findViewById(R.id.share_btn).setClickable(true);
            findViewById(R.id.pulloff_btn).setClickable(true);
            findViewById(R.id.pulloff_btn).setVisibility(VISIBLE);
            secondImage.setImageResource(R.drawable.goods_list_out);
            secondText.setText("下架");
            secondText.setTextColor(getResources().getColor(R.color.white));
            shareImage.setImageResource(R.drawable.goods_list_share);
            shareText.setTextColor(getResources().getColor(R.color.white));
        }
        this.goodsInfo = goodsInfo;
        this.anchorView = anchorView;
        this.listStatus = listStatus;

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Top padding lines this view's vertical centre up with the anchor's. Example: anchor top
        // at 600, status bar 50, this view 200 high and anchor 40 high gives 600 - 50 - (100 - 20)
        // = 470.
        int topPadding = location[1] - statusBarHeight - (getHeight() / 2 - anchorView.getHeight() / 2);
        // Right padding keeps the content 15 dp clear of the anchor's width.
        int rightPadding = anchorView.getWidth() + DensityUtils.dpToPx(activity, 15);
        setPadding(0, topPadding, rightPadding, 0);
        setVisibility(VISIBLE);
        ((ImageView) anchorView).setImageResource(R.drawable.goods_list_close);

        // Runs after the padding is set so the content can be lifted if it would run past the
        // bottom of the screen.
        adjustContentPosition(anchorView);
    }

    public void hide() {
        // INVISIBLE keeps the view in layout; the anchor is restored to the more icon and padding
        // and translation are zeroed so the next show starts from no offset.
        setVisibility(INVISIBLE);
        if (anchorView != null) {
            ((ImageView) anchorView).setImageResource(R.drawable.goods_list_more);
        }
        setPadding(0, 0, 0, 0);
        contentView.setTranslationY(0);
    }

    public void toggle(GoodsInfoModel goodsInfo, View anchorView, final int listStatus) {
        // Visibility decides the branch: a visible menu is hidden whatever item is passed, so
        // tapping another item's anchor while open only closes it.
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show(goodsInfo, anchorView, listStatus);
        }
    }

    private int getStatusBarHeight() {
        Resources res = getResources();
        // Looks up the platform status bar height dimension by name in the android package.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = res.getDimensionPixelSize(resourceId);
        return height;
    }

    @Override
    public void onClick(View v) {
        // Hides first so the menu closes for every button before its action runs.
        hide();
        switch (v.getId()) {
            case R.id.edit_btn:
                // Opens the editor for this goods id, passing along the list status.
                ActivityGoodsAddNew.open(activity, goodsInfo.goods_id, listStatus, 1);
                break;
            case R.id.share_btn:
                // Reuses a ShareView already attached to the activity when getShareView finds one,
                // otherwise creates one, then loads this goods into it.
                ShareView view = ShareView.getShareView(activity);
                if (null == view) {
                    view = new ShareView(activity, activity);
                }
                view.setCurrModel(goodsInfo);
                view.show();
                break;
            case R.id.pulloff_btn:

                // The same button puts goods on sale in status 4 and takes them off sale
                // otherwise, matching the label set in show.
                if (listStatus == 4) {
                    showPullOnDialog();
                }else{
                    showPullOffDialog(goodsInfo.goods_id);
                }
                break;
            case R.id.delete_btn:
                showDeleteDialog(goodsInfo.goods_id);
                break;
        }
    }

    /**
     * 上架
     */
    protected void showPullOnDialog() {
        // On confirm, the id is read from goodsInfo at that moment rather than captured when the
        // dialog opens.
        AlertDialogs.showAlert("", "确定要上架此商品吗？", activity,
                new AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean state) {
                        if (state) {
                            requestPullOn(goodsInfo.goods_id);
                        }
                    }
                });
    }

    protected void showPullOffDialog(final String goodsId) {
        AlertDialogs.showAlert("", "确定要下架此商品吗？", activity,
                new AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean state) {
                        if (state) {
                            requestPullOff(goodsId);
                        }
                    }
                });
    }

    /**
     * 删除
     */
    protected void showDeleteDialog(final String goodsId) {
        // Status 4 asks only to confirm deleting; other statuses warn that the goods will be taken
        // off sale and deleted.
        AlertDialogs.showAlert("", listStatus == 4 ? "是否确认删除商品？"
                        : "是否确认下架并且删除商品？",

                activity,
                new AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean state) {
                        if (state) {
                            requestDelete(goodsId);
                        }

                    }
                });
    }

    /**
     * An empty or null id does nothing, not even the progress dialog.
     */
    private void requestPullOff(final String id) {
        if (!TextUtils.isEmpty(id)) {
            activity.showDialog("正在下架商品");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", id));
            // The progress dialog is dismissed first in both the completion and exception
            // callbacks.
            RequestHelper.get(activity, params, ApiEndpoints.offSalePath,
                    new ApiCallback<String>() {
                        @Override
                        public void onComplete(String o) {
                            handleResponse(o);
                        }

                        public void handleResponse(String response) {
                            activity.dismissDialog();
                            Logger.logInfo("goods title:" + response);
                            CommonModel urlModel = HiGirl.getInstance().getHelper()
                                    .fromJson(response, CommonModel.class);
                            // An unparsable response ends here silently; otherwise the server
                            // message is toasted whatever the code.
                            if (urlModel == null) {
                                return;
                            }
                            AppToast.showShortToast(urlModel.message);
                            if (urlModel.code == 0) {
                                // Status 5 refreshes through goodsListController; other statuses
                                // refresh the pages and the list at index listStatus - 1, e.g.
                                // status 2 refreshes goodsViews index 1.
                                if (listStatus == 5) {
                                    activity.goodsListController.refresh();
                                } else {
                                    activity.refreshPages();
                                    activity.goodsViews.get(listStatus - 1).onRefresh();
                                }
                            }
                        }

                        @Override
                        public void onException(ApiException e) {
                            // Failures only close the progress dialog; no message is shown.
                            activity.dismissDialog();
                        }
                    });
        }
    }

    private void requestDelete(String id) {
        if (!TextUtils.isEmpty(id)) {
            activity.showDialog("正在下架商品");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", id));
            RequestHelper.get(activity, params, ApiEndpoints.deleteGoodsPath,
                    new ApiCallback<String>() {
                        @Override
                        public void onComplete(String o) {
                            handleResponse(o);
                        }

                        public void handleResponse(String response) {
                            activity.dismissDialog();
                            Logger.logInfo("goods title:" + response);
                            CommonModel urlModel = HiGirl.getInstance().getHelper()
                                    .fromJson(response, CommonModel.class);
                            // Only code 0 counts as success; a null model or any other code shows
                            // the delete-error toast.
                            if (urlModel != null && urlModel.code == 0) {   //成功
                                if (listStatus == 5) {
                                    activity.goodsListController.refresh();
                                } else {
                                    activity.refreshPages();
                                    activity.goodsViews.get(listStatus - 1).onRefresh();
                                }
                            } else {
                                AppToast.showLongToast("删除商品错误");
                            }
                        }

                        @Override
                        public void onException(ApiException e) {
                            activity.dismissDialog();
                        }
                    });
        }
    }

    private void requestPullOn(String id) {
        if (!TextUtils.isEmpty(id)) {
            activity.showDialog("正在上架商品");

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", id));
            RequestHelper.get(activity, params, ApiEndpoints.onSalePath,
                    new ApiCallback<String>() {
                        @Override
                        public void onComplete(String o) {
                            handleResponse(o);
                        }

                        public void handleResponse(String response) {
                            activity.dismissDialog();
                            // An empty response only closes the dialog.
                            if (!TextUtils.isEmpty(response)) {
                                CommonModel model = HiGirl.getInstance().getHelper()
                                        .fromJson(response, CommonModel.class);
                                if (model != null && model.code == 0) {
                                    activity.refreshPages();
                                    // Index 3 is the list for status 4 (4 - 1), the only status in
                                    // which this action is offered.
                                    activity.goodsViews
                                            .get(3).onRefresh();
                                    // Prefers the server message, falling back to a default
                                    // success text.
                                    if (!TextUtils.isEmpty(model.message)) {
                                        AppToast.showShortToast(model.message);
                                    } else {
                                        AppToast.showShortToast("上架成功");
                                    }
                                } else if (model != null && !TextUtils.isEmpty(model.message)) {
                                    AppToast.showShortToast(model.message);
                                }
                            }
                        }

                        @Override
                        public void onException(ApiException e) {
                            activity.dismissDialog();
                        }
                    });
        }
    }

    /**
     * Keeps the content from running off the bottom of the screen: hi is the distance from the
     * anchor's centre to the screen bottom, and if half the content is taller the content is
     * lifted by the difference. Example: screen 1920 high, anchor top 1800 and 40 high gives hi =
     * 100; content 400 high gives 200 > 100, so it moves up 100 px.
     */
    private void adjustContentPosition(View anchorView) {
        int[] anchorPos = new int[2];
        anchorView.getLocationOnScreen(anchorPos);
        DisplayMetrics metrics=new DisplayMetrics();
        // Height comes from the window manager's default display, not from the view tree.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int hi = metrics.heightPixels - (anchorPos[1] + anchorView.getHeight() / 2);
        int contentHeight = contentView.getHeight();

        if (contentHeight / 2 > hi) {
            int x = contentHeight / 2 - hi;
            contentView.setTranslationY(-x);
        }
    }
}
