/*
 * Shows one order whose cancellation is pending and lets the viewer agree to or refuse it, edit
 * the shipping fee, ask for the customer's ID, preview ID images and chat with the buyer. start
 * launches the screen for a result with the order id. onCreate reads that id, and loadOrderDetail
 * fetches the order, parses it into the static orderData and calls initViews. initViews fills the
 * bound views and ends with renderSkus, which adds one row per item. Each action sends its own
 * request and updates the views from the reply, with orderData as the state they all read. Freight
 * changes and a successful 10001 child result set dataChanged, and setResultIfChanged turns that
 * into the result the caller sees when the screen closes.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.valnorix.higirl.ui.income.ActivityIdentityPreview;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromOrderInfo;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.EventBusHelper;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getViews binds the fields, initViews fills them from orderData, and setListeners routes taps on
 * the registered views to onClick, which dispatches on the view id.
 */
public class ActivityUserCancelOrderInfo extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView orderTimeView;
    private TextView idCardStatusView;
    private TextView receiverView;
    private TextView phoneNumberView;
    private TextView addressView;
    private TextView orderCtimeView;
    private TextView payCtimeView;
    private TextView balanceCtimeView;
    private TextView customerNameView;
    private TextView orderNumView;
    private TextView orderStatusView;
    private LinearLayout goodsContainer;
    private TextView goodsTotalView;
    private TextView totalPriceView;
    private RelativeLayout contactCustomerView;
    private RelativeLayout transFeeLayout;
    private LinearLayout containerLayout;
    private View idViewContainer;
    private TextView idNumberView;
    private ImageView idImageFrontView;
    private ImageView idImageBackView;
    private TextView transFeeView;
    private TextView shopCouponView;
    private TextView platformCouponView;
    private TextView transFeeEditView;
    private TextView transFeeEditButton;
    private LinearLayout baoshuiquLayout;
    private TextView baoshuiquView;
    private TextView idShouldIdentyView;

    private Button agreeCancelButton;
    private Button noAgreeCancelButton;
    /**
     * Being static, this value is shared by every instance of the activity until onDestroy nulls
     * it. loadOrderDetail sets it; initViews, renderSkus, the click handlers and
     * setResultIfChanged all read it.
     */
    private static OrderDataNewModel orderData;
    /**
     * Can become null when the launching intent lacks key_order_id. Both null and empty values
     * skip the detail request.
     */
    private String orderId = "";
    private Account account;

    /**
     * Set by a freight update response or a successful 10001 child result; setResultIfChanged
     * sends a result only while it is true.
     */
    private boolean dataChanged = false;
    /**
     * Passed to the caller as update_to_next_page; only the 10001 result path sets it.
     */
    private boolean updateToNextPage = false;

    /**
     * Request code 10003 lets the caller's onActivityResult receive whatever setResultIfChanged
     * stored; the order id travels under key_order_id.
     */
    public static void start(Activity activity, String orderId) {
        Intent intent = new Intent(activity, ActivityUserCancelOrderInfo.class);
        intent.putExtra("key_order_id", orderId);
        activity.startActivityForResult(intent, 10003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set and the request started before super.onCreate. When the response
        // is handled, initViews dereferences the fields bound in getViews, so those must be bound
        // by then.
        setContentView(R.layout.activity_user_cancel_order_info);
        account = HiGirl.getInstance().getAccount();
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("key_order_id");
            // With a missing or empty id, no request is made.
            if (!TextUtils.isEmpty(orderId)) {
                loadOrderDetail();
            }
        }
        super.onCreate(savedInstanceState);
    }

    private void loadOrderDetail() {
        // Guards any other call path: a null or empty id shows a toast instead of querying.
        if (TextUtils.isEmpty(orderId)) {
            AppToast.showShortToast("订单不存在");
            return;
        }
        // Both callbacks dismiss this dialog, on success and on failure.
        showDialog("正在加载...");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", orderId));
        // The token is read from the app singleton's account at call time, not from the account
        // field cached in onCreate.
        params.add(new BasicNameValuePair("access_token", HiGirl.getInstance().getAccount().token));

        RequestHelper.getWithLogin(this, params, ApiEndpoints.orderDetailPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleOrderDetail(result);
            }

            @Override
            public void onException(ApiException e1) {
                dismissDialog();
                AppToast.showError(e1, "获取订单详情失败");
            }

            public void handleOrderDetail(String result) {
                dismissDialog();
                OrderDataNewModelForInclude response = HiGirl.getInstance().getHelper().parseJson(result, OrderDataNewModelForInclude.class);
                // A null parse result and a nonzero code show the same failure toast; orderData is
                // left as it was and nothing is re-rendered.
                if (response != null && response.code == 0) {
                    // Stored in the static field before initViews, which reads orderData instead
                    // of taking a parameter.
                    orderData = response.data;
                    initViews();

                } else {
                    AppToast.showShortToast("获取订单详情失败");
                }
            }
        });
    }

    @Override
    protected void getViews() {
        // Must run before initViews and setListeners, which use these fields without null checks.
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView = (TextView) findViewById(R.id.tv_head_title);

        orderTimeView = (TextView) findViewById(R.id.orderTime);
        receiverView = (TextView) findViewById(R.id.receiver);
        phoneNumberView = (TextView) findViewById(R.id.phoneNumber);
        addressView = (TextView) findViewById(R.id.address);
        orderCtimeView = (TextView) findViewById(R.id.orderCtime);
        payCtimeView = (TextView) findViewById(R.id.payCtime);
        balanceCtimeView = (TextView) findViewById(R.id.balanceCtime);
        customerNameView = (TextView) findViewById(R.id.customerName);
        orderNumView = (TextView) findViewById(R.id.orderNum);
        orderStatusView = (TextView) findViewById(R.id.orderStatus);
        goodsContainer = (LinearLayout) findViewById(R.id.goodsContainer);
        goodsTotalView = (TextView) findViewById(R.id.goods_total);
        totalPriceView = (TextView) findViewById(R.id.totalPrice);
        contactCustomerView = (RelativeLayout) findViewById(R.id.contactCustomer);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        agreeCancelButton = (Button) findViewById(R.id.btn_agree_cancel);
        noAgreeCancelButton = (Button) findViewById(R.id.btn_no_agree_cancel);
        shopCouponView = (TextView) findViewById(R.id.shop_coupon);
        platformCouponView = (TextView) findViewById(R.id.platform_coupon);
        transFeeView = (TextView) findViewById(R.id.trans_fee);
        transFeeEditView = (TextView) findViewById(R.id.trans_fee_edit);
        transFeeEditButton = (TextView) findViewById(R.id.trans_fee_edit_btn);
        transFeeLayout = (RelativeLayout) findViewById(R.id.trans_fee_view);

        idViewContainer = findViewById(R.id.id_view_container);
        idNumberView = (TextView) findViewById(R.id.id_number);
        idImageFrontView = (ImageView) findViewById(R.id.id_image_front);
        idImageBackView = (ImageView) findViewById(R.id.id_image_back);

        baoshuiquLayout = (LinearLayout) findViewById(R.id.baoshuiqu_layout);
        baoshuiquView = (TextView) findViewById(R.id.baoshuiqu);
        idShouldIdentyView = (TextView) findViewById(R.id.id_should_identy);
        idCardStatusView = (TextView) findViewById(R.id.id_orderIndentyCardStatusText);
    }

    @Override
    protected void initViews() {

        // The title is the only change made when orderData is null.
        titleView.setText("订单详情");

        if (orderData != null) {
            // Any status above 1 hides the freight edit button, so freight stays editable only for
            // statuses of 1 or lower. For example, status 2 hides it and status 1 keeps it.
            if (1 < orderData.order_query_status) {
                transFeeEditButton.setVisibility(View.GONE);
            }

            if (orderData.express != null && orderData.order_query_status != 5
                    && orderData.order_query_status == 20) {
            }

            if (!TextUtils.isEmpty(orderData.order_ctime)) {
                orderTimeView.setText(orderData.order_ctime);
            }

            // Each express field is written only when express exists and the value is non-empty;
            // otherwise the view keeps its layout text.
            if (orderData.express != null && !TextUtils.isEmpty(orderData.express.receiverName)) {
                receiverView.setText(orderData.express.receiverName);
            }

            if (orderData.express != null && !TextUtils.isEmpty(orderData.express.receiverMobile)) {
                phoneNumberView.setText(orderData.express.receiverMobile);
            }

            if (orderData.express != null && !TextUtils.isEmpty(orderData.express.receiverAddress)) {
                addressView.setText(orderData.express.receiverAddress);
            }

            if (!TextUtils.isEmpty(orderData.order_ctime)) {
                orderCtimeView.setText(FormatUtils.formatDateString(orderData.order_ctime));
            }

            // Status 21 hides the payment-time row and its line. Because 21 is not 1, the else
            // branch below still writes the pay time into the hidden view.
            if (21 == orderData.order_query_status) {
                findViewById(R.id.payCtime_container).setVisibility(View.GONE);
                findViewById(R.id.payCtime_line).setVisibility(View.GONE);
            }

            // Status 1 hides the payment-time row and skips writing the time.
            if (1 == orderData.order_query_status) {
                findViewById(R.id.payCtime_container).setVisibility(View.GONE);
                findViewById(R.id.payCtime_line).setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(orderData.pay_order_time)) {
                    payCtimeView.setText(FormatUtils.formatDateString(orderData.pay_order_time));
                }
            }

            // The settlement row shows only for status 5 or 6 with a non-empty estimate. The
            // literal value 冻结 is shown as it is because it is not a date; any other value goes
            // through formatDateString. In all other cases the row and its divider are hidden.
            if (!TextUtils.isEmpty(orderData.estimate_balance) && (5 == orderData.order_query_status
                    || 6 == orderData.order_query_status)) {
                if ("冻结".equals(orderData.estimate_balance)) {
                    balanceCtimeView.setText("冻结");
                } else {
                    balanceCtimeView.setText(FormatUtils.formatDateString(orderData.estimate_balance));
                }

            } else {
                findViewById(R.id.balanceCtime_container).setVisibility(View.GONE);
                findViewById(R.id.balanceCtime_line).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(orderData.status_desc)) {
                orderStatusView.setText(orderData.status_desc);
            }

            if (!TextUtils.isEmpty(orderData.order_id)) {
                orderNumView.setText("订单号: " + orderData.order_id);
            }


            if (orderData.buyer_info != null && !TextUtils.isEmpty(orderData.buyer_info.name)) {
                customerNameView.setText(orderData.buyer_info.name);
            }
            // The goods amount is shown with the currency sign and is not reformatted.
            if (!TextUtils.isEmpty(orderData.order_amount)) {
                goodsTotalView.setText("￥" + orderData.order_amount);
            }

            // shipping_fee is a number concatenated directly, not run through formatAmount, so a
            // fee of 12 shows as ￥12.0.
            transFeeView.setText("￥" + orderData.shipping_fee + "");

            // Coupons are shown as negative amounts; empty values leave the layout text.
            if (!TextUtils.isEmpty(orderData.coupon_amount)) {
                platformCouponView.setText("-￥" + orderData.coupon_amount);
            }

            if (!TextUtils.isEmpty(orderData.shop_coupon_amount)) {
                shopCouponView.setText("-￥" + orderData.shop_coupon_amount);
            }

            // A missing bonded area id or "0" hides the row; any other id shows bonded_area_name.
            if (TextUtils.isEmpty(orderData.bonded_area_id) || "0".equals(orderData.bonded_area_id)) {
                baoshuiquLayout.setVisibility(View.GONE);
            } else {
                baoshuiquView.setText(orderData.bonded_area_name);
            }

            // The commission row and its line are made visible only here, when a commission value
            // exists.
            if (!TextUtils.isEmpty(orderData.commission)) {
                findViewById(R.id.layout_commission).setVisibility(View.VISIBLE);
                findViewById(R.id.line_commission).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_commission)).setText(FormatUtils.formatCommission(orderData.commission));
            }

            // The total adds order_amount and shipping_fee with BigDecimal, for example "99.00"
            // plus 10.0 gives 109.00 before formatAmount. order_amount must parse as a decimal
            // number, since the constructor throws otherwise. new BigDecimal(double) takes the
            // exact binary value of the fee.
            if (!TextUtils.isEmpty(orderData.order_amount)) {
                BigDecimal total = new BigDecimal(orderData.order_amount).add(new BigDecimal(orderData.shipping_fee));
                totalPriceView.setText("￥" + FormatUtils.formatAmount(total.toString()));
            }

            /** 运费模板ID */
            if (!TextUtils.isEmpty(orderData.transport_id)) {
                // Any exception in this block is caught and printed, which ends the ID rendering
                // while the rest of initViews continues. This covers a non-numeric transport_id or
                // a missing nested object.
                try {
                    int id = Integer.parseInt(orderData.transport_id);
                    // Only a positive template id leads into the ID section; zero or negative ids
                    // leave it untouched.
                    if (id > 0) {
                        // is_identity 1 shows the container with the number and both thumbnails,
                        // and 2 hides the container. 3 and 4 fill the same views only when both
                        // images exist and leave the container's visibility unchanged. Other
                        // values change nothing.
                        if (orderData.express != null && !TextUtils.isEmpty(orderData.shop_info.is_identity)) {
                            if ("1".equals(orderData.shop_info.is_identity)) {
                                idNumberView.setText(orderData.express.identityCardNumber);
                                idViewContainer.setVisibility(View.VISIBLE);
                                HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardPositiveImg.image_thumbnail, idImageFrontView, ImageOptions.defaultOptions);
                                HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardNegativeImg.image_thumbnail, idImageBackView, ImageOptions.defaultOptions);
                            } else if ("2".equals(orderData.shop_info.is_identity)) {
                                idViewContainer.setVisibility(View.GONE);
                            } else if ("3".equals(orderData.shop_info.is_identity)) {
                                if (orderData.express.identityCardPositiveImg != null && orderData.express.identityCardNegativeImg != null) {
                                    idNumberView.setText(orderData.express.identityCardNumber);
                                    HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardPositiveImg.image_thumbnail, idImageFrontView, ImageOptions.defaultOptions);
                                    HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardNegativeImg.image_thumbnail, idImageBackView, ImageOptions.defaultOptions);
                                }
                            } else if ("4".equals(orderData.shop_info.is_identity)) {
                                if (orderData.express.identityCardPositiveImg != null && orderData.express.identityCardNegativeImg != null) {
                                    idNumberView.setText(orderData.express.identityCardNumber);
                                    HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardPositiveImg.image_thumbnail, idImageFrontView, ImageOptions.defaultOptions);
                                    HiGirl.getInstance().getImageWrapper().displayImage(orderData.express.identityCardNegativeImg.image_thumbnail, idImageBackView, ImageOptions.defaultOptions);
                                }
                            }
                        } else {
                            // Without express or an is_identity value, the ID section is hidden.
                            idViewContainer.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // && binds tighter than ||, so this reads (status 2 and ID flag 0) or ID flag 2.
            // The prompt shows on a status-2 order with no request yet, and on any order whose
            // customer has already supplied the ID.
            boolean isShouldIdenty = orderData.express != null && (orderData.order_query_status == 2
                    && orderData.express.identityCardUpdateFlag == 0 || 2 == orderData.express.identityCardUpdateFlag);

            // The prompt's parent view is what gets toggled, so the prompt and its surrounding row
            // show or hide together.
            if (isShouldIdenty) {
                ((View) idShouldIdentyView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) idShouldIdentyView.getParent()).setVisibility(View.GONE);
            }

            //orderIndentyCardStatus 0默认状态 1店家发起身份补录 2前台用户完成了身份补录
            if (orderData.express != null) {
                if (0 == orderData.express.identityCardUpdateFlag) {
                    // ID flag values other than 0, 1 and 2 leave the text from the layout.
                    idCardStatusView.setText("");
                } else if (1 == orderData.express.identityCardUpdateFlag) {
                    idCardStatusView.setText("已发起身份补录");
                } else if (2 == orderData.express.identityCardUpdateFlag) {
                    idCardStatusView.setText("顾客已补录");
                }
            }

            // Item rows are built last, after every header field is filled.
            renderSkus();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static order so it is not kept after this activity is destroyed.
        orderData = null;
        super.onDestroy();
    }

    private void renderSkus() {
        // A null or empty sku list hides the goods container.
        if (orderData.skus != null && orderData.skus.size() > 0) {
            goodsContainer.setVisibility(View.VISIBLE);
            final List<OrderDataNewModel.Sku> skus = orderData.skus;
            int size = skus.size();
            for (int i = 0; i < size; i++) {
                final OrderDataNewModel.Sku sku = skus.get(i);
                // Each sku gets a new row appended to goodsContainer; bindData receives the order
                // status along with the sku.
                ViewOrderListItemInclude view = new ViewOrderListItemInclude(this);
                view.bindData(sku, true, orderData.order_query_status);
                // Rows after the first show their divider line, so the first row has none.
                if (i != 0) {
                    view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row captures its own sku, so tapping it opens ActivityGoodsItemInfo
                        // for that sku's goods_id.
                        ActivityGoodsItemInfo.start(ActivityUserCancelOrderInfo.this, 1, sku.goods_id);
                    }
                });
                goodsContainer.addView(view);
            }
        } else {
            goodsContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListeners() {
        // Each view registered here is handled by onClick; the sku rows use their own listeners
        // from renderSkus.
        backButton.setOnClickListener(this);
        contactCustomerView.setOnClickListener(this);
        transFeeEditButton.setOnClickListener(this);
        idImageFrontView.setOnClickListener(this);
        idImageBackView.setOnClickListener(this);
        idShouldIdentyView.setOnClickListener(this);
        agreeCancelButton.setOnClickListener(this);
        noAgreeCancelButton.setOnClickListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view.
        switch (v.getId()) {
            case R.id.tv_head_left:
                // The result is set before finish so the caller receives it. The system back key
                // in onBackPressed calls setResultIfChanged too.
                setResultIfChanged();
                finish();
                break;
            case R.id.id_image_front:
                Intent intent = new Intent(this, ActivityIdentityPreview.class);
                // The try covers a null express or image object, in which case nothing opens. Only
                // a non-empty original image path opens the preview, titled with the receiver name
                // plus a front suffix.
                try {
                    if (!TextUtils.isEmpty(orderData.express.identityCardPositiveImg.image_original)) {
                        intent.putExtra("imagePath", orderData.express.identityCardPositiveImg.image_original);
                        intent.putExtra("name", orderData.express.receiverName + "-正面");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_image_back:
                intent = new Intent(this, ActivityIdentityPreview.class);
                // Same as the front image, using the back image and a back suffix.
                try {
                    if (!TextUtils.isEmpty(orderData.express.identityCardNegativeImg.image_original)) {
                        intent.putExtra("imagePath", orderData.express.identityCardNegativeImg.image_original);
                        intent.putExtra("name", orderData.express.receiverName + "-背面");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_should_identy:
                submitIdentity();
                break;
            case R.id.trans_fee_edit_btn:
                // The button's label holds the edit state. 编辑 switches to the input and relabels
                // the button 保存, and 保存 sends the typed value to updateFreight. The label returns
                // to 编辑 only when updateFreight switches back to display mode.
                if ("编辑".equals(transFeeEditButton.getText().toString())) {
                    transFeeView.setVisibility(View.GONE);
                    transFeeEditView.setVisibility(View.VISIBLE);
                    transFeeEditButton.setText("保存");
                } else if ("保存".equals(transFeeEditButton.getText().toString())) {
                    updateFreight(transFeeEditView.getText().toString(), orderData.order_id);
                }
                break;
            case R.id.contactCustomer:
                // Without a login token, the login screen opens and no chat starts.
                if (HiGirl.getInstance().isTokenEmpty()) {
                    HiGirl.getInstance().startLoginActivity((Context) this);
                    return;
                } else {
                    // Chat opens only when a buyer id exists; the whole order is passed along with
                    // the enter_with_higo_user_id mode string.
                    if (orderData != null && orderData.buyer_info != null && !TextUtils.isEmpty(orderData.buyer_info.buyer_id)) {
                        ActivityChatFromOrderInfo.start(this, orderData.buyer_info.buyer_id, orderData, "enter_with_higo_user_id");

                    }
                }
                break;
            case R.id.supplement_express_info:
                Intent intent1 = new Intent(this, ActivitySupplementExpress.class);
                // Uses request code 10002; onActivityResult reacts only to 10001, so this result
                // changes nothing here.
                startActivityForResult(intent1, 10002);
                break;
            case R.id.btn_no_agree_cancel:
                // Both cancel buttons go through a confirmation dialog; the boolean chooses agree
                // (true) or refuse (false).
                showConfirmCancelDialog("确定提交不同意取消？", false);
                break;
            case R.id.btn_agree_cancel:
                showConfirmCancelDialog("确定提交同意取消？", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the ViewCancelOrder overlay is showing, back only hides it; the screen stays open
        // and no result is set.
        if (ViewCancelOrder.isShowing(this)) {
            ViewCancelOrder.hideIfShowing(this);
        } else {
            // The result is stored before super.onBackPressed finishes the activity.
            setResultIfChanged();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 with RESULT_OK and a true result extra counts. It marks the data
        // changed, asks the caller to move to the next page, stores the result and closes this
        // screen.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isSuccess = data.getBooleanExtra("result", false);
                if (isSuccess) {
                    dataChanged = true;
                    updateToNextPage = true;
                    setResultIfChanged();
                    finish();
                }
            }
        }
    }

    private void submitIdentity() {
        // Disables the prompt while the request runs so a second tap cannot send a duplicate; both
        // callbacks re-enable it.
        idShouldIdentyView.setClickable(false);
        showDialog("正在提交申请信息");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Only the order id is sent, through post. loadOrderDetail instead uses getWithLogin and
        // adds access_token itself.
        nameValuePairs.add(new BasicNameValuePair("order_id", orderData.order_id));

        RequestHelper.post(this, nameValuePairs, ApiEndpoints.requireIdentityCardPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleSubmitIdentity(result);
            }

            @Override
            public void onException(ApiException e1) {
                // A network failure only restores the prompt and closes the dialog, with no toast
                // and no change to the ID views.
                idShouldIdentyView.setClickable(true);
                dismissDialog();
            }

            public void handleSubmitIdentity(String result) {
                idShouldIdentyView.setClickable(true);
                dismissDialog();
                // An empty response leaves the views unchanged.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            // optInt yields 0 when code is absent, so such a response counts as
                            // success.
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            // The toast prefers message and falls back to the data field when
                            // message is empty.
                            if (TextUtils.isEmpty(message)) {
                                AppToast.showLongToast(object.optString("data"));
                            } else {
                                AppToast.showLongToast(message);
                            }
                            // On success the prompt is hidden and the status text set to the same
                            // label used for ID flag 1.
                            if (0 == code) {
                                ((View) idShouldIdentyView.getParent()).setVisibility(View.GONE);
                                idCardStatusView.setText("已发起身份补录");

                            } else {
                                ((View) idShouldIdentyView.getParent()).setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void updateFreight(String freight, String orderId) {
        // An empty fee or order id cancels the edit instead of sending anything.
        if (!TextUtils.isEmpty(freight) && !TextUtils.isEmpty(orderId)) {
            try {
                // The value is parsed only to check its format; the original string is what gets
                // sent. "12.5" passes, while "12a" shows the format error and leaves the edit
                // field open.
                Float.parseFloat(freight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppToast.showShortToast("输入格式错误");
                return;
            }

            showDialog("正在修改运费");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("order_id", orderId));
            params.add(new BasicNameValuePair("order_freight", freight));
            RequestHelper.get(this, params, ApiEndpoints.changeFreightPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String result) {
                    handleUpdateFreight(result);
                }

                @Override
                public void onException(ApiException e1) {
                    dismissDialog();
                    showErrorMessage(e1);
                }

                public void handleUpdateFreight(String result) {
                    dismissDialog();
                    // dataChanged is set on any completed response, even one reporting failure or
                    // failing to parse, so closing the screen afterwards returns a result.
                    dataChanged = true;
                    CommonModel freightResult = HiGirl.getInstance().getHelper().parseJson(result, CommonModel.class);

                    if (freightResult != null && 0 == freightResult.code) {

                        // Only the exact text "0" takes the free-shipping path, which shows 包邮 and
                        // the bare order_amount as the total. "0.0" goes to the else branch and
                        // shows ￥0.0.
                        if ("0".equals(transFeeEditView.getText().toString())) {
                            transFeeView.setText("包邮");
                            orderData.shipping_fee = 0;
                            totalPriceView.setText("￥" + orderData.order_amount);
                        } else {
                            transFeeView.setText("￥" + transFeeEditView.getText().toString());

                            // Reads the edit view again rather than the freight argument. Entering
                            // "15" with order_amount "99.00" sets shipping_fee to 15.0 and the
                            // total to 114.00 before formatAmount.
                            orderData.shipping_fee = Float.parseFloat(transFeeEditView.getText().toString());

                            BigDecimal total = new BigDecimal(orderData.order_amount).add(new BigDecimal(orderData.shipping_fee));
                            totalPriceView.setText("￥" + FormatUtils.formatAmount(total.toString()));
                        }
                        // Display mode returns only on success; on a reported failure the field
                        // stays open, labelled 保存, ready to resend.
                        transFeeView.setVisibility(View.VISIBLE);
                        transFeeEditView.setVisibility(View.GONE);
                        transFeeEditButton.setText("编辑");
                        CommonUtils.hideKeyboard(ActivityUserCancelOrderInfo.this, transFeeEditView);
                    } else if (freightResult != null) {
                        // A reply that fails to parse shows no toast.
                        AppToast.showShortToast(freightResult.message);
                    }

                }
            });
        } else {
            // Restores display mode and relabels the button so the next tap starts editing again.
            transFeeView.setVisibility(View.VISIBLE);
            transFeeEditView.setVisibility(View.GONE);
            transFeeEditButton.setText("编辑");
            AppToast.showShortToast("运费并未修改。");
        }
    }

    private void showConfirmCancelDialog(String title, final boolean confirmed) {
        // Only a positive click submits, passing the captured choice on.
        AlertDialogs.showAlert("", title, this, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean buttonClicked) {
                if (buttonClicked) {
                    submitCancelResult(confirmed);
                }
            }
        });
    }

    private void setResultIfChanged() {
        // No result is set unless something changed and an order is loaded. The caller then gets
        // RESULT_OK with the order status under order_type and the next-page flag. The
        // cancellation submission does not set dataChanged.
        if (dataChanged && orderData != null) {
            Intent intent = new Intent();
            intent.putExtra("order_type", orderData.order_query_status);
            intent.putExtra("update_to_next_page", updateToNextPage);
            setResult(RESULT_OK, intent);
        }
    }

    private void submitCancelResult(boolean isConfirm) {

        // Nothing is sent when no order is loaded.
        if (orderData != null) {
            showDialog("正在提交信息");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("order_id", orderData.order_id));
            if (isConfirm) {
                // "1代表同意，2代表不同意"
                nameValuePairs.add(new BasicNameValuePair("result", "1"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("result", "2"));
            }
            RequestHelper.get(this, nameValuePairs, ApiEndpoints.handleCancelPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String result) {
                    handleCancelResult(result);
                }

                @Override
                public void onException(ApiException e1) {
                    // A network failure only closes the dialog, with no toast.
                    dismissDialog();
                }

                public void handleCancelResult(String result) {
                    dismissDialog();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object != null) {
                                // optInt yields 0 when code is absent, so such a response takes
                                // the success path.
                                int code = object.optInt("code");
                                String message = object.optString("message");
                                // The order-list refresh event is posted only on success with an
                                // empty message; a success carrying a message shows it without
                                // posting.
                                if (0 == code) {
                                    if (TextUtils.isEmpty(message)) {
                                        AppToast.showLongToast("已提交成功");
                                        EventBusHelper.getInstance().postEvent(RefreshEvent.ORDER_LIST_UPDATE_STATUS_NUMBER);
                                    } else {
                                        AppToast.showLongToast(message);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(message)) {
                                        AppToast.showLongToast("已提交失败");
                                    } else {
                                        AppToast.showLongToast(message);
                                    }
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
}
