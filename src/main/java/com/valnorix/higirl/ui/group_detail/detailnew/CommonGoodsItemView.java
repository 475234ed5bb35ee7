/*
 * Single goods cell that shows a product's image, name and prices. A tap on the cell opens the
 * goods detail screen, and a tap on the praise icon toggles a favourite through a request. setData
 * binds a GoodsItem into goodsItem, and onClick reads that field to choose the create or delete
 * path into praiseAction. sendPraise then sends the request. On success it flips the item's
 * praised flag and, if the cell still shows the same item, refreshes the icon and plays a short
 * scale pulse. The icon, its click listener and the animation are set up once, in initViews.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonGoodsItemView extends FrameLayout implements View.OnClickListener {

    public CommonGoodsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public CommonGoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonGoodsItemView(Context context) {
        super(context);
        initViews(context);
    }

    private ImageView goodsImage;
    private TextView goodsNameView;
    private TextView newPriceView;
    private TextView oldPriceView;
    private ImageView praiseImage;

    private Activity activity;

    private void initViews(Context context) {

        // The context must be an Activity, because it is cast here and later used to open the
        // detail screen and send requests; any other context throws ClassCastException.
        activity = (Activity) context;

        LayoutInflater.from(context).inflate(R.layout.common_goods_view, this, true);
        goodsImage = (ImageView) findViewById(R.id.goodImage);
        goodsNameView = (TextView) findViewById(R.id.goodsName);
        newPriceView = (TextView) findViewById(R.id.newPrice);
        oldPriceView = (TextView) findViewById(R.id.oldPrice);
        praiseImage = (ImageView) findViewById(R.id.priseImage);

        // The praise icon starts hidden.
        praiseImage.setVisibility(View.GONE);

        praiseImage.setOnClickListener(this);

        // A tap anywhere else in the cell reaches onClick with this view, so it takes the detail
        // branch.
        setOnClickListener(this);

        initAnimation();
    }

    /**
     * The value goes to setBackgroundColor, so it is read as an ARGB colour int.
     */
    public void setBackground(Integer backgroundRes) {
        goodsImage.setBackgroundColor(backgroundRes);
    }

    private AnimationSet praiseAnimation;

    /**
     * The null check builds the set only once per view, and a repeat call reuses it.
     */
    private void initAnimation() {
        if (praiseAnimation == null) {
            praiseAnimation = new AnimationSet(true);

            // The first scale grows the icon to 1.2 times its size around its centre in 100 ms.
            // The second starts 100 ms later and shrinks it from 1.2 back to 1, so the pulse lasts
            // 200 ms and ends at normal size.
            ScaleAnimation scale1 = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale1.setDuration(100);

            ScaleAnimation scale2 = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale2.setDuration(100);
            scale2.setStartOffset(100);

            praiseAnimation.addAnimation(scale1);
            praiseAnimation.addAnimation(scale2);

            praiseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private GoodsItem goodsItem;

    /**
     * A praised value of 1 shows the pressed icon; 0 or any other value shows the plain one.
     */
    private void updatePraiseIcon() {
        if (goodsItem.praised == 1) {
            praiseImage.setImageResource(R.drawable.icon_praise_pressed);
        } else {
            praiseImage.setImageResource(R.drawable.icon_praise);
        }
    }

    /**
     * A null item leaves the previous goods bound. The price row shows only when both symbol and
     * final price are non-empty; otherwise the price text is cleared and the old price hidden.
     */
    public void setData(GoodsItem itemData) {

        if (itemData != null) {

            goodsItem = itemData;

            updatePraiseIcon();

            if (goodsItem.mainImage != null) {
                ImageWrapper.with(getContext()).load(goodsItem.mainImage.image_original)
                        .into(goodsImage);
            } else {
                ImageWrapper.with(getContext()).load("").into(goodsImage);
            }

            goodsNameView.setText(goodsItem.goodsName);

            // For example, with symbol "S", finalPrice "90" and listPrice "120", the new price is
            // S plus the formatted 90, and the old price appears as S plus the formatted 120. If
            // listPrice is also "90", the old price is hidden. The comparison is on the raw
            // strings, so "90" and "90.00" count as different.
            if (!TextUtils.isEmpty(goodsItem.currencySymbol) && !TextUtils.isEmpty(goodsItem.finalPrice)) {

                newPriceView.setText(goodsItem.currencySymbol + FormatUtils.formatPrice(goodsItem.finalPrice));

                if (goodsItem.finalPrice.equals(goodsItem.listPrice)) {
                    oldPriceView.setVisibility(View.GONE);
                } else {
                    oldPriceView.setVisibility(View.VISIBLE);
                    oldPriceView.setText(goodsItem.currencySymbol + FormatUtils.formatPrice(goodsItem.listPrice));
                }

            } else {
                newPriceView.setText("");
                oldPriceView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The path chosen by the last praise tap, which sendPraise reads; only onClick sets it.
     */
    private String praiseAction;

    @Override
    public void onClick(View v) {

        // A praised value of 0 adds a favourite; any other value removes it.
        if (v.getId() == R.id.priseImage) {
            if (goodsItem.praised == 0) {
                praiseAction = ApiEndpoints.createFavoritePath;
            } else {
                praiseAction = ApiEndpoints.deleteFavoritePath;
            }
            sendPraise();
        } else {
            // With no bound item, a tap does nothing. An item with an empty id shows a short toast
            // instead of opening the detail screen.
            if (goodsItem != null) {
                if (!TextUtils.isEmpty(goodsItem.goodsId)) {
                    ActivityGoodsItemInfo.start(activity, 1, goodsItem.goodsId);
                } else {
                    AppToast.showShortToast("无法找到该商品");
                }
            }
        }
    }

    public void sendPraise() {
        // The item and path are copied into finals so the response updates the goods that was
        // tapped, even if setData binds another item or a later tap changes praiseAction before
        // the reply arrives.
        final GoodsItem item = goodsItem;
        final String action = praiseAction;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("goods_id", item.goodsId));
        params.add(new BasicNameValuePair("ttype", "1"));

        RequestHelper.get(activity, params, action, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "操作失败");
            }

            public void handleResponse(String strResponse) {
                // If parsing yields null, the reply is dropped without a message.
                CommonModel response = HiGirl.getInstance().getHelper().fromJson(strResponse, CommonModel.class);
                if (response != null) {
                    // Code 0 means success. Any other code shows the server message as a toast and
                    // leaves praised unchanged.
                    if (response.code == 0) {
                        if (action.equals(ApiEndpoints.createFavoritePath)) {
                            item.praised = 1;
                        } else if (action.equals(ApiEndpoints.deleteFavoritePath)) {
                            item.praised = 0;
                        }
                        // The icon and animation are applied only while this cell still shows the
                        // tapped item, so a recycled cell never shows another product's praise
                        // state.
                        if (goodsItem == item) {
                            updatePraiseIcon();
                            praiseImage.startAnimation(praiseAnimation);
                        }
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                }
            }
        });
    }

}
