/*
 * Fills one order row from an OrderDataNewModel: order number, bonded-area name, buyer avatar and
 * VIP badge, buyer and receiver names, one child view per SKU, price, fees, total item count and
 * status. setData may run again on a reused row, so each field is set on every call, and the SKU
 * container is emptied before it is rebuilt. Long-pressing the row copies the order id. Tapping
 * the buyer area opens a chat about this order, or the login screen when no token is held.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromOrderInfo;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.util.List;

/**
 * 订单列表项，主要是摆放列表中的位置，把数据传进来
 */
public class ViewOrderListItem extends LinearLayout
{
    /**
     * Cast from the constructor context, so the view must be created with an Activity.
     */
    private Activity activity;
    private TextView orderNumberText;
    private TextView bondedAreaText;
    private TextView buyerNameText;
    private RelativeLayout containerLayout;
    private ImageView avatarImage;
    private View vipLevelView;
    private LinearLayout skuContainer;
    private TextView realPriceText;
    private TextView fareText;
    private TextView countAllText;
    private TextView typeText;
    /**
     * Last order bound by setData; the long-click and buyer-area click listeners read it when they
     * fire.
     */
    private OrderDataNewModel orderData;

    public ViewOrderListItem(Context context)
    {
        super(context);
        initView(context);
    }

    public ViewOrderListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        activity = (Activity) context;

        LayoutInflater.from(context).inflate(R.layout.orderlist_item, this);

        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        bondedAreaText = (TextView) findViewById(R.id.tv_order_baoshuiqu);
        buyerNameText = (TextView) findViewById(R.id.buyer_name);
        containerLayout = (RelativeLayout) findViewById(R.id.ddContainer);
        avatarImage = (ImageView) findViewById(R.id.image_avatar);
        vipLevelView = findViewById(R.id.img_avatar_level);
        skuContainer = (LinearLayout) findViewById(R.id.skuContainer);
        realPriceText = (TextView) findViewById(R.id.tv_real_price);
        fareText = (TextView) findViewById(R.id.tv_fare);
        countAllText = (TextView) findViewById(R.id.tv_count_all);
        typeText = (TextView) findViewById(R.id.tv_type);

        // Before the first setData, orderData is null and a long press copies nothing.
        findViewById(R.id.layout_id).setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (orderData != null) {
                    FormatUtils.copyToClipboard(orderData.order_id, getContext());
                    AppToast.showShortToastRes(R.string.order_id_copy);
                }

                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });

        
    }

    public void setData(OrderDataNewModel orderData)
    {
        //订单号
        this.orderData = orderData;
        // The order id is put into the string resource's format pattern.
        orderNumberText.setText(String.format(getResources().getString(R.string.order_number), orderData.order_id));
        
        //显示保税区名称
        if (!TextUtils.isEmpty(this.orderData.bonded_area_name)) {
            // The else branch clears the text so a reused row does not keep the previous order's
            // area name.
            bondedAreaText.setText(orderData.bonded_area_name);
        } else {
            bondedAreaText.setText("");
        }

        //显示买家头像
        HiGirl.getInstance().getImageWrapper().displayImage(orderData.buyer_info.avatar, avatarImage, ImageOptions.avatarOptions);
        // The badge is hidden as well as shown, again so a reused row is always reset.
        if (orderData.buyer_info.isVip())
        {
            vipLevelView.setVisibility(View.VISIBLE);
        } else
        {
            vipLevelView.setVisibility(View.GONE);
        }

        //显示买家昵称
        StringBuilder buyNameStr = new StringBuilder();
        // The buyer name comes first, and the receiver name follows in full-width brackets.
        // Example: buyer "A" and receiver "B" give "A（B）"; with no buyer name it is just "（B）".
        if(!TextUtils.isEmpty(orderData.buyer_info.name))
        {
            buyNameStr.append(orderData.buyer_info.name);
        }

        //显示收货人姓名
        if(!TextUtils.isEmpty(orderData.express.receiverName))
        {
            buyNameStr.append("（"+orderData.express.receiverName+"）");
        }

        buyerNameText.setText(buyNameStr.toString());

        // The listener reads orderData when it fires, so it always uses the most recently bound
        // order.
        containerLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a token the user is sent to log in instead of into the chat.
                if (HiGirl.getInstance().isTokenEmpty()){
                    HiGirl.getInstance().startLoginActivity(activity);
                }else{
                    ActivityChatFromOrderInfo.start(activity, orderData.buyer_info.buyer_id, orderData, "enter_with_higo_user_id");
                }

            }
        });

        //显示skuInclude同时把数据传进去
        List<OrderDataNewModel.Sku> skuList = orderData.skus;
        // The old SKU views are removed first; without this, a reused row would stack new SKU
        // views under the old ones.
        skuContainer.removeAllViews();
        for (int i = 0; i < skuList.size(); i++)
        {
            OrderDataNewModel.Sku sku = skuList.get(i);
            // Null SKU entries are skipped and get no view.
            if (sku != null)
            {
                ViewOrderListItemInclude include = new ViewOrderListItemInclude(activity);
                include.setData(sku);
                skuContainer.addView(include);
            }
        }

        //设置实际支付金额
        realPriceText.setText(FormatUtils.formatPrice(this.orderData.payable_amount));

        //设置运费
        String fare = "物流+关税 " + FormatUtils.formatAmount(this.orderData.shipping_fee + this.orderData.tariff_amount);

        //设置佣金
        if(!TextUtils.isEmpty(this.orderData.commission))
        {
            // The commission is added only when non-empty, giving for example "物流+关税 <fee> / 平台佣金
            // <commission>".
            fare = fare + " / 平台佣金 " + FormatUtils.formatPrice(this.orderData.commission);
        }
        fareText.setText(fare);

        //设置item总数量
        int skuItemCount = 0;

        // Quantities are summed over all non-null SKUs. Example: two SKUs with quantities 2 and 3
        // give "共5件"; with no SKUs the text reads "共0件".
        if(this.orderData.skus != null && this.orderData.skus.size() > 0)
        {
            for(OrderDataNewModel.Sku sku : this.orderData.skus)
            {
                if(sku != null)
                {
                    skuItemCount += sku.shopping_quantity;
                }
            }
        }

        countAllText.setText("共" + skuItemCount + "件");

        //设置订单状态
        typeText.setText(this.orderData.status_desc);
    }
}
