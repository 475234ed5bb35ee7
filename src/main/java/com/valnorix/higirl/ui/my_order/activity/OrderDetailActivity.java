/*
 * Shows one order's details to the seller and lets them act on it. It can prepare goods, open
 * shipping, extend the receipt deadline, edit the shipping fee, add a logistics segment and
 * request the buyer's identity documents. onCreate reads the order id and fetches the order; the
 * reply is stored in the static order field and initViews fills every view from it. Each action
 * calls its own endpoint and then updates both the order model and the affected views directly,
 * without reloading. Most server replies set dataChanged. finishWithResult then returns RESULT_OK
 * and posts a list refresh event when the user leaves by the back paths or after shipping.
 */
package com.valnorix.higirl.ui.my_order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.background.model.OrderDataNewModelForInclude;
import com.valnorix.higirl.background.model.SupplementExpressModel;
import com.valnorix.higirl.ui.income.ActivityIdentityPreview;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromOrderInfo;
import com.valnorix.higirl.ui.my_order.ActivitySupplementExpress;
import com.valnorix.higirl.ui.my_order.ViewCancelOrder;
import com.valnorix.higirl.ui.my_order.ViewExpressInfo;
import com.valnorix.higirl.ui.my_order.ViewOrderListItemInclude;
import com.valnorix.higirl.ui.my_order.ExpressOrderInfo;
import com.valnorix.higirl.ui.my_order.send_goods.ActivitySendGoods;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.EventBusHelper;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static, so every instance of this screen shares it. It is set only by a successful detail
     * load or cleared in onDestroy, and all rendering and action methods read the order from here.
     */
    private static OrderDataNewModel order;
    /**
     * Empty until onCreate reads the "key_order_id" extra; if the extra is missing or empty, no
     * load is started.
     */
    private String orderId = "";
    private LinearLayout mainContainer, goodsContainer, expressLayout,couponLayout,bondedAreaLayout;
    private TextView titleText, transFee, totalPrice, expressText,bondedAreaText;
    private RelativeLayout contactCustomer, transFeeView;
    private ImageView backButton, idImageFront, idImageBack;
    private TextView bottomButton;
    private TextView orderTime ,
            expressCode,
            receiver,
            phoneNumber,
            address,
            orderCtime,
            payCtime,
            balanceCtime,
            customerName,
            orderNumber,
            orderStatus,
            goodsTotal,
            commission,
            transFeeEdit,
            transFeeEditBtn,
            supplementExpressInfo,
            idNumber,
            idShouldIdentify,
            identityStatusText;
    private Account account;
    /**
     * Set when a server call that may have changed the order gets a reply. finishWithResult
     * reports back to the caller only when this is true.
     */
    private boolean dataChanged = false;
    /**
     * Set only after the send-goods screen reports a change, and passed back as
     * "update_to_next_page" so the caller can tell a shipped order apart.
     */
    private boolean updateToNextPage = false;

    /**
     * Opens the screen with request code 10003, so the calling activity receives this screen's
     * result (see finishWithResult) under that code.
     */
    public static void start(Activity activity, String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("key_order_id", orderId);
        activity.startActivityForResult(intent, 10003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the detail request started before super.onCreate runs. The request
        // is asynchronous, so initViews from the reply runs later on the main thread.
        setContentView(R.layout.activity_order_info);

        account = HiGirl.getInstance().getAccount();

        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("key_order_id");
            if (!TextUtils.isEmpty(orderId)) {
                // When the id is empty, nothing is requested and the page keeps its layout
                // defaults.
                loadOrderDetail();
            }
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the order with the logged-in account's token. On code 0 it stores data in the static
     * order and renders it through initViews; a failed parse or a nonzero code only shows a toast.
     */
    private void loadOrderDetail() {
        if(TextUtils.isEmpty(orderId)){
            AppToast.showShortToast("订单不存在");
        } else {
            showDialog("正在加载...");
            String url = ApiEndpoints.ORDER_DETAIL;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("order_id", orderId));
            list.add(new BasicNameValuePair("access_token", HiGirl.getInstance().getAccount().token));
            RequestHelper.getWithLogin(this, list, url, new ApiCallback<String>() {
                @Override
                public void onComplete(final String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException exception) {
                    dismissDialog();
                    AppToast.showError(exception, "获取订单详情失败");
                }

                public void handleResponse(final String response) {
                    dismissDialog();
                    // A null parse result and a nonzero code both end in the same failure toast,
                    // and the previous order value is left as it was.
                    OrderDataNewModelForInclude temp = HiGirl.getInstance().getHelper().fromJson(response, OrderDataNewModelForInclude.class);
                    if (temp != null && temp.code == 0) {
                        order = temp.data;
                        initViews();
                    } else {
                        AppToast.showShortToast("获取订单详情失败");
                    }
                }
            });
        }
    }

    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleText = (TextView) findViewById(R.id.tv_head_title);
        orderTime = (TextView) findViewById(R.id.orderTime);
        expressCode = (TextView) findViewById(R.id.express_code);
        receiver = (TextView) findViewById(R.id.receiver);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        address = (TextView) findViewById(R.id.address);
        orderCtime = (TextView) findViewById(R.id.orderCtime);
        payCtime = (TextView) findViewById(R.id.payCtime);
        balanceCtime = (TextView) findViewById(R.id.balanceCtime);
        customerName = (TextView) findViewById(R.id.customerName);
        orderNumber = (TextView) findViewById(R.id.orderNum);
        orderStatus = (TextView) findViewById(R.id.orderStatus);
        goodsContainer = (LinearLayout) findViewById(R.id.goodsContainer);
        goodsTotal = (TextView) findViewById(R.id.goods_total);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        contactCustomer = (RelativeLayout) findViewById(R.id.contactCustomer);
        mainContainer = (LinearLayout) findViewById(R.id.container);
        bottomButton = (TextView) findViewById(R.id.btn_bottom);

        expressLayout = (LinearLayout) findViewById(R.id.express_layout);
        commission = (TextView) findViewById(R.id.tv_commission);
        transFee = (TextView) findViewById(R.id.trans_fee);
        transFeeEdit = (TextView) findViewById(R.id.trans_fee_edit);
        transFeeEditBtn = (TextView) findViewById(R.id.trans_fee_edit_btn);
        supplementExpressInfo = (TextView) findViewById(R.id.supplement_express_info);
        transFeeView = (RelativeLayout) findViewById(R.id.trans_fee_view);

        idNumber = (TextView) findViewById(R.id.id_number);
        idImageFront = (ImageView) findViewById(R.id.id_image_front);
        idImageBack = (ImageView) findViewById(R.id.id_image_back);
        bondedAreaLayout = (LinearLayout)findViewById(R.id.baoshuiqu_layout);
        bondedAreaText = (TextView)findViewById(R.id.baoshuiqu);
        idShouldIdentify = (TextView) this.findViewById(R.id.id_should_identy);
        identityStatusText = (TextView) this.findViewById(R.id.id_orderIndentyCardStatusText);
        couponLayout = (LinearLayout) findViewById(R.id.layout_coupon);
        expressText = (TextView) findViewById(R.id.tv_express);
    }

    @Override
    protected void initViews() {
        titleText.setText("订单详情");
        if (order != null) {
            // The fee edit button stays only for status 0 or 1; for example, status 2 or higher
            // hides it.
            if (1 < order.order_query_status){
                transFeeEditBtn.setVisibility(View.GONE);
            }
            // The add-logistics entry appears for status 5 or 20, when the express type is not
            // "102" and fewer than 3 segments exist. For example, 2 segments shows it and 3 hides
            // it. submitLogistics checks the same rule again after each addition.
            if (order.express != null &&
                    (order.order_query_status == 5 || order.order_query_status == 20) &&
                    !"102".equals(order.express.expressType) &&
                    order.express.logistics != null &&
                    order.express.logistics.size() < 3) {
                supplementExpressInfo.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(order.order_ctime)) {
                orderTime.setText(order.order_ctime);//订单时间
            }
            if (order.express != null) {
                if (!TextUtils.isEmpty(order.express.receiverZipcode)) {
                    expressCode.setText(order.express.receiverZipcode);
                }
                if (!TextUtils.isEmpty(order.express.receiverName)) {
                    receiver.setText(order.express.receiverName);//收件人姓名
                }
                if (!TextUtils.isEmpty(order.express.receiverMobile)) {
                    phoneNumber.setText(order.express.receiverMobile);//收件人手机
                }
                if (!TextUtils.isEmpty(order.express.receiverAddress)) {
                    address.setText(order.express.receiverAddress);//收件人地址
                }
            }

            if (!TextUtils.isEmpty(order.order_ctime)) {
                orderCtime.setText(FormatUtils.formatTime(order.order_ctime));//订单创建时间
            }
            // Status 21 hides the payment-time row; status 1 below hides it too.
            if (21 == order.order_query_status){
                findViewById(R.id.payCtime_container).setVisibility(View.GONE);
                findViewById(R.id.payCtime_line).setVisibility(View.GONE);
            }

            if (1 == order.order_query_status) {
                findViewById(R.id.payCtime_container).setVisibility(View.GONE);
                findViewById(R.id.payCtime_line).setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(order.pay_order_time)) {
                payCtime.setText(FormatUtils.formatTime(order.pay_order_time));//订单支付时间
            }

            // The settlement row shows only for status 5 or 6 with a non-empty value. The literal
            // marker value is shown as-is instead of being passed to formatTime; every other value
            // is formatted as a time.
            if (!TextUtils.isEmpty(order.estimate_balance) && (5 == order.order_query_status || 6 == order.order_query_status)) {
                if ("冻结".equals(order.estimate_balance)) {
                    balanceCtime.setText("冻结");
                } else {
                    balanceCtime.setText(FormatUtils.formatTime(order.estimate_balance));//订单预计结算时间
                }
            } else {
                findViewById(R.id.balanceCtime_container).setVisibility(View.GONE);
                findViewById(R.id.balanceCtime_line).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(order.status_desc)) {
                orderStatus.setText(order.status_desc);//订单状态
            }
            if (!TextUtils.isEmpty(order.order_id)) {
                orderNumber.setText("订单号: " + order.order_id);//订单编号
            }
            if (order.buyer_info != null && !TextUtils.isEmpty(order.buyer_info.name)) {
                customerName.setText(order.buyer_info.name);//顾客姓名
            }
            if (!TextUtils.isEmpty(order.order_amount)) {
                goodsTotal.setText("￥"+order.order_amount);//商品总价
            }
            if (order.express_fee != null && !TextUtils.isEmpty(order.express_fee.express_fee)) {
                transFee.setText("￥" + order.express_fee.express_fee);//邮费
            }

            if (order.express != null && !TextUtils.isEmpty(order.express.pathName)) {//物流方式
                expressText.setText(order.express.pathName);
            } else {
                findViewById(R.id.layout_express).setVisibility(View.GONE);
                findViewById(R.id.line_express).setVisibility(View.GONE);
            }
            // With platform logistics, the titles change and the total is order_amount alone,
            // without the "￥" prefix used in the other branch. Otherwise the total is order_amount
            // plus shipping_fee in BigDecimal; for example, "100.00" plus 12 gives 112.00 before
            // formatPrice.
            if(order.platform_logistics != null){
                ((TextView)findViewById(R.id.trans_fee_title)).setText("运费+税费（平台收取）：");
                ((TextView)findViewById(R.id.tv_order_all_title)).setText("订单合计（不包含平台收取部分）：");
                totalPrice.setText(FormatUtils.formatPrice(order.order_amount));//订单合计
            }else if (!TextUtils.isEmpty(order.order_amount)) {
                BigDecimal bigTotalPrice = new BigDecimal(order.order_amount).add(new BigDecimal(order.shipping_fee));
                totalPrice.setText("￥" + FormatUtils.formatPrice(bigTotalPrice.toString()));//订单合计
            }

            // The commission row is hidden by the layout and is made visible only when a
            // commission value exists.
            if (!TextUtils.isEmpty(order.commission)) {
                findViewById(R.id.layout_commission).setVisibility(View.VISIBLE);
                findViewById(R.id.line_commission).setVisibility(View.VISIBLE);
                commission.setText(FormatUtils.formatCommission(order.commission));//佣金
            }

            // The coupon container is cleared first, so rendering again does not duplicate the
            // discount rows added below.
            couponLayout.removeAllViews();
            if(!TextUtils.isEmpty(order.coupon_amount))
                addPriceRow("平台优惠：","-￥"+order.coupon_amount);
            if(!TextUtils.isEmpty(order.shop_coupon_amount))
                addPriceRow("店铺优惠：","-￥"+order.shop_coupon_amount);
            if(order.applied_activities != null){
                for(OrderDataNewModel.AppliedActivitie activitie : order.applied_activities){
                    // Activity rows show the amount exactly as the server sends it, with no "-￥"
                    // prefix, unlike the two coupon rows above.
                    addPriceRow(activitie.name,activitie.amount);
                }
            }
            // A bonded area id that is empty or "0" hides the bonded-area row.
            if(TextUtils.isEmpty(order.bonded_area_id) || "0".equals(order.bonded_area_id)) {
                bondedAreaLayout.setVisibility(View.GONE);
            }else{
                bondedAreaText.setText(order.bonded_area_name);
            }
            // 显示身份证信息
            if (!TextUtils.isEmpty(order.transport_id)) {
                try {
                    if (Integer.parseInt(order.transport_id) > 0) {
                        if (order.express != null) {
                            if (!TextUtils.isEmpty(order.express.identityCardNumber)) {
                                idNumber.setText(order.express.identityCardNumber);
                            }
                            // Each side's image is loaded from its thumbnail URL; a missing side
                            // hides only that image view.
                            if (order.express.identityCardPositiveImg != null && !TextUtils.isEmpty(order.express.identityCardPositiveImg.image_thumbnail)) {
                                HiGirl.getInstance().getImageWrapper().displayImage(order.express.identityCardPositiveImg.image_thumbnail,
                                        idImageFront, ImageOptions.DEFAULT_OPTIONS);
                            } else {
                                idImageFront.setVisibility(View.GONE);
                            }
                            if (order.express.identityCardNegativeImg != null && !TextUtils.isEmpty(order.express.identityCardNegativeImg.image_thumbnail)) {
                                HiGirl.getInstance().getImageWrapper().displayImage(order.express.identityCardNegativeImg.image_thumbnail,
                                        idImageBack, ImageOptions.DEFAULT_OPTIONS);
                            } else {
                                idImageBack.setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.id_view_container).setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 容错处理
                }
            }


            // && binds tighter than ||, so the request prompt shows when status is 2 and the flag
            // is 0, or whenever the flag is 2, whatever the status. Its parent row is shown or
            // hidden as a whole.
            if (order.express != null && (order.order_query_status == 2 && order.express.identityCardUpdateFlag == 0 || 2 == order.express.identityCardUpdateFlag)) {
                ((View) idShouldIdentify.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) idShouldIdentify.getParent()).setVisibility(View.GONE);
            }

            // Flag 0 clears the status text, 1 and 2 set their messages, and any other value
            // leaves the layout's text.
            if(order.express != null && order.express.identityCardUpdateFlag == 0){
                identityStatusText.setText("");
            }else if(order.express != null && 1 == order.express.identityCardUpdateFlag){
                identityStatusText.setText("已发起身份补录");
            }else if(order.express != null && 2 == order.express.identityCardUpdateFlag){
                identityStatusText.setText("顾客已补录");
            }


            // Only one action is offered, checked in the order prepare, send, delay. onClick uses
            // the same order, so the label always matches what a tap does.
            if (order.pending_able == 1) {
                bottomButton.setText(getResources().getString(R.string.order_prepare_goods));//订单备货
                bottomButton.setVisibility(View.VISIBLE);
            } else if (order.send_able == 1) {
                bottomButton.setText(getResources().getString(R.string.order_send_goods));//订单发货
                bottomButton.setVisibility(View.VISIBLE);
            } else if (order.delay_able == 1) {
                bottomButton.setText(getResources().getString(R.string.order_add_time));//订单延长收货
                bottomButton.setVisibility(View.VISIBLE);
            }

            // One tracking view is added per non-null package, and its title is numbered by list
            // position plus one. With [a, null, b], the labels are segments 1 and 3, while the
            // views sit at child indexes 0 and 1.
            if (order.order_query_status >= 5 && order.express != null && order.express.logistics != null) {
                List<ExpressOrderInfo.LogisticsPackage> logisticsPackage = order.express.logistics;
                if (logisticsPackage != null && logisticsPackage.size() > 0) {
                    for (int index = 0; index < logisticsPackage.size(); index++) {
                        ExpressOrderInfo.LogisticsPackage temp = logisticsPackage.get(index);
                        if (temp != null) {
                            ViewExpressInfo expressInfoView = new ViewExpressInfo(this);
                            expressInfoView.bindData(temp, "第" + (index + 1) + "段物流追踪", order.order_id);
                            expressLayout.addView(expressInfoView);
                        }
                    }
                }
            }

            // Statuses 6, 20 and 21 always hide the bottom button, even if one of the flags above
            // made it visible.
            switch (order.order_query_status) {
                case 6:
                    bottomButton.setVisibility(View.GONE);
                    break;
                case 20:
                    bottomButton.setVisibility(View.GONE);
                    break;
                case 21:
                    bottomButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            bindSkus();
        }
    }

    /**
     * 添加费用明细子条目
     */
    private void addPriceRow(String title,String value){
        LinearLayout layout = new LinearLayout(OrderDetailActivity.this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(OrderDetailActivity.this);
        text.setTextSize(14);
        text.setTextColor(getResources().getColor(R.color.common_999999));
        text.setText(title);
        layout.addView(text);
        text = new TextView(OrderDetailActivity.this);
        text.setTextSize(14);
        text.setTextColor(getResources().getColor(R.color.common_666666));
        text.setText(value);
        layout.addView(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dip2px(OrderDetailActivity.this,15);
        layoutParams.topMargin = DensityUtils.dip2px(OrderDetailActivity.this,15);
        couponLayout.addView(layout,layoutParams);
        text = new TextView(OrderDetailActivity.this);
        text.setBackgroundColor(getResources().getColor(R.color.line_color));
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
        couponLayout.addView(text);

    }
    @Override
    protected void onDestroy() {
        // Clears the shared static order so a later instance does not render or act on this
        // order's data before its own load completes.
        order = null;
        super.onDestroy();
    }

    /**
     * Adds one row per SKU and shows the container only when at least one exists. The divider line
     * is turned on from the second row onward, so the first row has none.
     */
    private void bindSkus() {
        if (order.skus != null && order.skus.size() > 0) {
            goodsContainer.setVisibility(View.VISIBLE);
            List<OrderDataNewModel.Sku> skuList = order.skus;
            final int size = skuList.size();
            for (int index = 0; index < size; index++) {
                final OrderDataNewModel.Sku sku = skuList.get(index);
                ViewOrderListItemInclude orderListItemView = new ViewOrderListItemInclude(this);
                orderListItemView.bindData(sku, true, order.order_query_status);
                if (index != 0) {
                    orderListItemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                orderListItemView.setClickable(true);
                orderListItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a row opens that SKU's goods page, using the goods_id captured
                        // for this iteration.
                        ActivityGoodsItemInfo.start(OrderDetailActivity.this, 1, sku.goods_id);
                    }
                });
                goodsContainer.addView(orderListItemView);
            }
        } else {
            goodsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        contactCustomer.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        transFeeEditBtn.setOnClickListener(this);
        supplementExpressInfo.setOnClickListener(this);
        idImageFront.setOnClickListener(this);
        idImageBack.setOnClickListener(this);
        idShouldIdentify.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left://返回
                // The result is set before finish, so the caller receives it when this screen
                // closes.
                finishWithResult();
                finish();
                break;
            case R.id.id_image_front:
                Intent i = new Intent(this, ActivityIdentityPreview.class);
                try {
                    // If express or the image data is missing, the exception is caught and
                    // printed, so the tap does nothing; an empty original URL also does nothing.
                    if (!TextUtils.isEmpty(order.express.identityCardPositiveImg.image_original)) {
                        i.putExtra("imagePath", order.express.identityCardPositiveImg.image_original);
                        i.putExtra("name", order.express.receiverName + "-正面");
                        OrderDetailActivity.this.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_image_back:
                Intent i1 = new Intent(OrderDetailActivity.this, ActivityIdentityPreview.class);

                try {
                    if (!TextUtils.isEmpty(order.express.identityCardNegativeImg.image_original)) {
                        i1.putExtra("imagePath", order.express.identityCardNegativeImg.image_original);
                        i1.putExtra("name", order.express.receiverName + "-背面");
                        OrderDetailActivity.this.startActivity(i1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_should_identy:
                submitIdentity();
                break;
            case R.id.trans_fee_edit_btn:
                // The button's own text holds the edit state: tapping "编辑" opens the input and
                // relabels the button "保存", and tapping "保存" submits the entered fee.
                if ("编辑".equals(transFeeEditBtn.getText().toString())) {
                    transFee.setVisibility(View.GONE);
                    transFeeEdit.setVisibility(View.VISIBLE);
                    transFeeEditBtn.setText("保存");
                } else if ("保存".equals(transFeeEditBtn.getText().toString())) {
                    String editText = transFeeEdit.getText().toString();
                    modifyShippingFee(editText, order.order_id);
                }
                break;
            case R.id.contactCustomer://联系顾客
                // With no token, the login screen opens instead of the chat. The chat opens only
                // when a buyer id exists.
                if (HiGirl.getInstance().isTokenEmpty()) {
                    HiGirl.getInstance().startLoginActivity(this);
                } else {
                    if( order != null && order.buyer_info != null && !TextUtils.isEmpty(order.buyer_info.buyer_id)){
                        ActivityChatFromOrderInfo.start(this, order.buyer_info.buyer_id, order, "enter_with_higo_user_id");
                    }
                }
                break;
            case R.id.btn_bottom:
                if (order != null) {
                    // The checks follow the same priority as the label set in initViews. Send
                    // opens the shipping screen with the bonded-area data and, when available, the
                    // path description, under request code 10001.
                    if (order.pending_able == 1) {
                        prepareGoods();
                    } else if (order.send_able == 1) {
                        if(!TextUtils.isEmpty(order.order_id)){
                            Intent send_goods = new Intent(this, ActivitySendGoods.class);
                            send_goods.putExtra("orderId", order.order_id);
                            send_goods.putExtra("bonded_area_id",order.bonded_area_id);
                            send_goods.putExtra("bonded_area_name",order.bonded_area_name);
                            if(order.express != null)
                                send_goods.putExtra("path_desc",order.express.pathDesc);
                            startActivityForResult(send_goods, 10001);
                        }
                    } else if (order.delay_able == 1) {
                        showDelayConfirm(getResources().getString(R.string.warn_add_time),1);
                    }
                }
                break;
            case R.id.supplement_express_info:
                Intent intent = new Intent(this, ActivitySupplementExpress.class);
                // The chosen company and tracking number come back in onActivityResult under code
                // 10002.
                startActivityForResult(intent, 10002);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open cancel-order overlay takes the first back press; the screen closes only on a
        // later press.
        if (ViewCancelOrder.isShowing(this)) {
            ViewCancelOrder.hideIfShowing(this);
        } else {
            finishWithResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "result" of true from the shipping screen marks the order as changed and as moved to
        // the next page, then closes this screen so the caller can refresh.
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
            boolean isModify = data.getBooleanExtra("result", false);
            if (isModify) {
                dataChanged = true;
                updateToNextPage = true;
                finishWithResult();
                finish();
            }
        } else if (requestCode == 10002 && resultCode == RESULT_OK && data != null) {
            String companyId  = data.getStringExtra("companyId");
            String expressNum = data.getStringExtra("expressNum");
            // submitLogistics silently does nothing if any required value is missing.
            submitLogistics(companyId,expressNum);

        } else if (requestCode == 10003 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("logisticsModel");
            try {
                if (!TextUtils.isEmpty(result)) {
                    ExpressOrderInfo.LogisticsPackage item = HiGirl.getInstance().getHelper()
                            .fromJson(result, ExpressOrderInfo.LogisticsPackage.class);
                    // logisticsSegment is 1-based, so "2" refreshes the child at index 1. Indexes
                    // outside the current children are ignored, and any parse failure is caught
                    // and printed.
                    int childIndex = Integer.parseInt(item.logisticsSegment) - 1;
                    if (item != null && childIndex < expressLayout.getChildCount() && childIndex >= 0) {
                        ((ViewExpressInfo) expressLayout.getChildAt(childIndex)).bindData(item,
                                "第" + (childIndex + 1) + "段物流追踪", order.order_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 修改运费
     */
    private void modifyShippingFee(final String editFee, String orderId) {
        if ( !TextUtils.isEmpty(editFee) && !TextUtils.isEmpty(orderId)) {
            try {
                Float.parseFloat(editFee);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppToast.showShortToast("输入格式错误");
                return;
            }

            showDialog("正在修改运费");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("order_id", "" + orderId));
            list.add(new BasicNameValuePair("order_freight", "" + editFee));
            RequestHelper.get(this, list, ApiEndpoints.MODIFY_ORDER_FREIGHT, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException exception) {
                    dismissDialog();
                    showErrorMessage(exception);
                }

                public void handleResponse(String response) {
                    dismissDialog();
                    // Marked as changed on any reply, including an error code, so the caller still
                    // refreshes when leaving.
                    dataChanged = true;
                    CommonModel fixLogistics = HiGirl.getInstance().getHelper()
                            .fromJson(response, CommonModel.class);
                    if (fixLogistics != null && fixLogistics.code == 0) {
                        // Only the exact text "0" shows the free-shipping label and sets the total
                        // to order_amount. "0.0" takes the other branch, which shows ￥0.0 and
                        // recomputes the total as order_amount plus 0.
                        if("0".equals(transFeeEdit.getText().toString())){
                            transFee.setText("包邮");
                            order.shipping_fee = 0;
                            totalPrice.setText("￥"+order.order_amount);
                        }else{
                            transFee.setText("￥"+transFeeEdit.getText().toString());
                            order.shipping_fee = Float.parseFloat(transFeeEdit.getText().toString().trim());
                            BigDecimal bigTotalPrice = new BigDecimal(order.order_amount).add(new BigDecimal(order.shipping_fee));
                            totalPrice.setText("￥" + FormatUtils.formatPrice(bigTotalPrice.toString()));//订单合计
                        }
                        // The editor closes and the keyboard is hidden only on success; after an
                        // error code the input stays open with the button still reading "保存".
                        transFee.setVisibility(View.VISIBLE);
                        transFeeEdit.setVisibility(View.GONE);
                        transFeeEditBtn.setText("编辑");
                        CommonUtils.hideKeyboard(OrderDetailActivity.this, transFeeEdit);
                    } else if (fixLogistics != null) {
                        AppToast.showShortToast(fixLogistics.message);
                    }
                }
            });
        } else {
            transFee.setVisibility(View.VISIBLE);
            transFeeEdit.setVisibility(View.GONE);
            transFeeEditBtn.setText("编辑");
            AppToast.showShortToast("运费并未修改。");
        }
    }

    // 备货
    private void prepareGoods() {
        showDialog("正在更新备货信息");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("access_token", account.token));
        list.add(new BasicNameValuePair("order_id", "" + order.order_id));
        RequestHelper.get(this, list, ApiEndpoints.PREPARE_GOODS, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                showErrorMessage(exception);
            }

            public void handleResponse(String response) {
                // The dialog closes on any reply; an empty one is otherwise ignored.
                dismissDialog();
                if (!TextUtils.isEmpty(response)) {
                    dataChanged = true;
                    CommonModel prepareGoodsModel = HiGirl.getInstance().getHelper()
                            .fromJson(response, CommonModel.class);
                    if (prepareGoodsModel != null && prepareGoodsModel.code == 0) {
                        AppToast.showShortToast("备货成功");
                        order.pending_able = 0;
                        order.send_able = 1;
                        bottomButton.setText(R.string.order_send_goods);
                    } else if (prepareGoodsModel != null) {
                        AppToast.showShortToast(prepareGoodsModel.message);
                    }
                }
            }
        });
    }

    /**
     * Builds the parameters step by step and returns silently if the order id, company id, first
     * package id or tracking number is missing. The new segment is always filed under the first
     * package's id.
     */
    private void submitLogistics(String companyId, String expressNum) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if(order == null || TextUtils.isEmpty(order.order_id))
            return;
        list.add(new BasicNameValuePair("order_id", "" + order.order_id));

        if(TextUtils.isEmpty(companyId))
            return;
        list.add(new BasicNameValuePair("exp_company_id", companyId));

        if(order.express == null || order.express.logistics == null || order.express.logistics.size() ==0 || TextUtils.isEmpty(order.express.logistics.get(0).packageId))
            return;
        list.add(new BasicNameValuePair("package_id",order.express.logistics.get(0).packageId));

        if(TextUtils.isEmpty(expressNum))
            return;
        list.add(new BasicNameValuePair("logistics_number", expressNum));

        showDialog("正在提交物流信息");
        RequestHelper.get(this, list, ApiEndpoints.SUPPLEMENT_LOGISTICS, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                showErrorMessage(exception);
            }

            public void handleResponse(String response) {
                dismissDialog();
                if (!TextUtils.isEmpty(response)) {
                    dataChanged = true;
                    SupplementExpressModel supplementExpressModel = HiGirl.getInstance()
                            .getHelper().fromJson(response,
                                    SupplementExpressModel.class);
                    if (supplementExpressModel != null
                            && supplementExpressModel.code == 0
                            && supplementExpressModel.data != null) {
                        AppToast.showShortToast("提交物流信息成功");

                        ViewExpressInfo expressInfoView = new ViewExpressInfo(OrderDetailActivity.this);
                        // A new segment record is built from the reply. Its segment number is the
                        // list size before adding plus one; for example, with 1 existing segment
                        // the new one is "2".
                        ExpressOrderInfo.LogisticsPackage temp = order.express.new LogisticsPackage();
                        temp.sendTime = supplementExpressModel.data.send_time;//物流发货时间
                        temp.logisticsNumber = supplementExpressModel.data.logistics_number;
                        temp.logisticsCompany = supplementExpressModel.data.logistics_company;
                        temp.logisticsCompanyId = supplementExpressModel.data.logistics_company_id;
                        temp.packageId = supplementExpressModel.data.package_id;
                        temp.logisticsId = supplementExpressModel.data.logistics_id;
                        temp.logisticsSegment = "" + (order.express.logistics.size() + 1);
                        order.express.logistics.add(temp);
                        // The title counts the views already present, not the list, so it follows
                        // the number of tracking views shown.
                        expressInfoView.bindData(temp, "第" + (expressLayout.getChildCount() + 1)
                                + "段物流追踪", order.order_id);
                        expressLayout.addView(expressInfoView);

                        // The add-logistics entry is checked again with the same rule as
                        // initViews; reaching 3 segments hides it.
                        if (order.express != null &&
                                (order.order_query_status == 5 || order.order_query_status == 20)) {
                            if (!"102".equals(order.express.expressType) &&
                                    order.express.logistics != null &&
                                    order.express.logistics.size() < 3) {
                                supplementExpressInfo.setVisibility(View.VISIBLE);
                            } else {
                                supplementExpressInfo.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        AppToast.showShortToast("通讯错误");
                    }
                }
            }
        });
    }

    /**
     * Extends the buyer's receipt deadline. On success the bottom button is hidden and delay_able
     * is cleared, so the action cannot be offered again on this page.
     */
    private void delayReceive() {
        showDialog("正在延长用户收货");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("access_token", account.token));
        list.add(new BasicNameValuePair("order_id", "" + order.order_id));
        RequestHelper.get(this, list, ApiEndpoints.DELAY_RECEIVE, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                showErrorMessage(exception);
            }

            public void handleResponse(String response) {
                dismissDialog();
                if (!TextUtils.isEmpty(response)) {
                    dataChanged = true;
                    CommonModel delayReceiveModel = HiGirl.getInstance()
                            .getHelper().fromJson(response, CommonModel.class);
                    if (delayReceiveModel != null && delayReceiveModel.code == 0) {
                        bottomButton.setVisibility(View.GONE);
                        order.delay_able = 0;
                        AppToast.showShortToast("延长收货时间成功");
                    } else if(delayReceiveModel != null) {
                        AppToast.showShortToast(delayReceiveModel.message);
                    }
                }
            }
        });
    }

    private void showDelayConfirm(String content, int requestCode) {
        // delayReceive runs only when the user confirms and the activity is not finishing;
        // cancelling does nothing.
        AlertDialogs.showAlert("", content, OrderDetailActivity.this, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isClicked) {
                if (isClicked) {
                    if(!isFinishing()&&!isFinishing()){
                        delayReceive();
                    }
                }
            }
        });
    }

    private void finishWithResult() {
        // When nothing changed, or no order is loaded, no result is set and no event is posted.
        // Otherwise the caller gets the order's status and the next-page flag, and the order list
        // is told to refresh its status counts.
        if (dataChanged && order != null) {
            Intent data = new Intent();
            data.putExtra("order_type", order.order_query_status);
            data.putExtra("update_to_next_page", updateToNextPage);


            setResult(RESULT_OK, data);
            EventBusHelper.getInstance().postEvent(RefreshEvent.ORDER_LIST_UPDATE_STATUS_NUMBER);

        }
    }
    // 提交补录信息
    private void submitIdentity() {
        // The prompt is disabled while the request is in flight and enabled again on both reply
        // and error, which prevents duplicate submissions from repeated taps.
        idShouldIdentify.setClickable(false);
        showDialog("正在提交申请信息");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("order_id", "" + order.order_id));
        RequestHelper.post(this, list, ApiEndpoints.APPLY_IDENTITY_SUPPLEMENT, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                idShouldIdentify.setClickable(true);
                dismissDialog();
            }

            public void handleResponse(String response) {
                idShouldIdentify.setClickable(true);
                dismissDialog();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        int code;
                        String message;
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj != null) {
                            // optInt returns 0 when "code" is missing, so such a reply is handled
                            // as success. The toast falls back to the "data" field when "message"
                            // is empty.
                            code = jsonObj.optInt("code");
                            message = jsonObj.optString("message");
                            if (TextUtils.isEmpty(message)){
                                AppToast.showLongToast(jsonObj.optString("data"));
                            }else {
                                AppToast.showLongToast(message);
                            }
                            if (code == 0) {
                                ((View) idShouldIdentify.getParent())
                                        .setVisibility(View.GONE);
                                identityStatusText.setText("已发起身份补录");
                            } else {
                                ((View) idShouldIdentify.getParent())
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
