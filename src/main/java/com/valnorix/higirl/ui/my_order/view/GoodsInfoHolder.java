/*
 * Row showing the returned goods of a refund. bind takes a RefundDetailData and fills the image,
 * name, specs and quantity from its sku info, and the status, amount and service number from its
 * refund info. Tapping the row opens the order detail screen for the bound refund's order id. The
 * bound parts are kept in fields, so the click handler always reads whatever was bound last.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;

/**
 * 退货商品信息Holder
 */

public class GoodsInfoHolder extends AfterSaleHolder {
    private ImageView picView;
    private TextView nameView;
    private TextView skuView;
    private TextView priceView;
    private TextView countView;
    private TextView statusView;
    private TextView orderNumberView;

    /**
     * These fields are set on each bind and read by the click handler. orderInfo stays null until
     * a bind that carries refund info.
     */
    private RefundDetailResponse.RefundDetailData goodsData;
    private RefundDetailResponse.SkuInfo goodsInfo;
    private RefundDetailResponse.RefundInfo orderInfo;

    public GoodsInfoHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.aftersale_detail_list_item_goods_info, null, false));
        itemView.setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(-1, -2)); // full width, which a null parent does not give
    }

    public GoodsInfoHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.goods_info_name);
        statusView = (TextView) view.findViewById(R.id.goods_info_status);
        orderNumberView = (TextView) view.findViewById(R.id.tv_order_number);
        skuView = (TextView) view.findViewById(R.id.goods_info_sku);
        priceView = (TextView) view.findViewById(R.id.goods_info_price);
        countView = (TextView) view.findViewById(R.id.goods_info_count);
        picView = (ImageView) view.findViewById(R.id.goods_info_pic);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing before a bind, or when the order id is empty.
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderId)) {
                    // The row's context is cast to an Activity, so the row has to be inflated with
                    // an activity context.
                    Activity className = (Activity) itemView.getContext();
                    OrderDetailActivity.start(className, orderInfo.orderId);
                }
            }
        });
    }


    @Override
    public void bind(Object item) {
        // Items of any other type are ignored, and the row keeps its previous contents.
        if (item == null || !(item instanceof RefundDetailResponse.RefundDetailData)) return;

        goodsData = (RefundDetailResponse.RefundDetailData) item;
        orderInfo = goodsData.refundInfo;
        goodsInfo = goodsData.skuInfo;

        // When sku info or refund info is missing, the matching views keep whatever a previous
        // bind set.
        if (goodsInfo != null) {
            HiGirl.getInstance().getImageWrapper().displayImage(goodsInfo.mainImage, picView);
            nameView.setText(goodsInfo.goodsName);

            if (goodsInfo.skuPropsList != null) {
                StringBuilder sb = new StringBuilder();
                for (RefundDetailResponse.SkuProp skuProp : goodsInfo.skuPropsList) {
                    if (skuProp != null) {
                        // Each non-null spec is written as name:value followed by eight spaces.
                        // For example, Color:Red then Size:M gives "Color:Red        Size:M
                        // ".
                        sb.append(skuProp.name).append(":").append(skuProp.value).append("        ");
                    }
                }
                skuView.setText(sb.toString());
            } else {
                // A null spec list clears the text, so a recycled row shows no old specs.
                skuView.setText("");
            }

            countView.setText("x" + goodsInfo.shoppingQuantity);
        }

        if (orderInfo != null) {
            statusView.setText(orderInfo.refundTypeText);
            // The amount gets a yuan sign in front, and the service number gets a fixed label.
            priceView.setText("￥" + orderInfo.requestedRefund);
            orderNumberView.setText("服务单号：" + orderInfo.requestId);
        }
    }
}
