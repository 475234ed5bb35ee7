package com.valnorix.higirl.ui.my_order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.network.request.RequestCallback;
import com.valnorix.network.request.RequestError;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.api.AfterSaleApi;
import com.valnorix.higirl.ui.my_order.view2.CommonArrowItemView;
import com.valnorix.higirl.utils.EventCenter;
import com.valnorix.higirl.utils.EventType;
import com.valnorix.higirl.utils.ToastUtil;

/**
 * Refuses an after-sale request. The cause is picked in AfterSaleApplyRefuseCauseActivity and the
 * remark is typed here; both are required to submit.
 */
public class AfterSaleApplyRefuseActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText remarkEdit;
    private CommonArrowItemView causeItem;
    private TextView remarkLabel;
    private String requestId;
    private int refundType = -1;
    private int serviceState = -1;
    private String cause;
    private AfterSaleApi api;
    private View leftButton;

    public static void start(Activity activity, String requestId, int refundType, int serviceState) {
        Intent intent = new Intent(activity, AfterSaleApplyRefuseActivity.class);
        // Without a request id no extras are set. getIntentData then reads -1 for both ints, so
        // submitRefuse matches no case and sends nothing.
        if (!TextUtils.isEmpty(requestId)) {
            intent.putExtra("request_id", requestId);
            intent.putExtra("refund_type", refundType);
            intent.putExtra("service_state", serviceState);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_after_sale_apply_refuse);

        titleView = (TextView) getViewById(R.id.tv_head_title);
        leftButton = getViewById(R.id.tv_head_left);
        causeItem = (CommonArrowItemView) getViewById(R.id.refuse_cause_info);
        remarkEdit = (EditText) getViewById(R.id.refuse_remark);
        remarkLabel = (TextView) getViewById(R.id.refuse_remark_label);

        api = new AfterSaleApi(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        requestId = getIntent().getStringExtra("request_id");
        refundType = getIntent().getIntExtra("refund_type", -1);
        serviceState = getIntent().getIntExtra("service_state", -1);
    }

    @Override
    protected void initViews() {
        applyTitles();

        causeItem.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    private void applyTitles() {
        // Goods-refusal texts apply only when refundType is 1 and serviceState is above 0.
        // Otherwise only the generic title is set, and the labels keep the layout's own text.
        if (refundType == 1 && serviceState > 0) {
            titleView.setText(R.string.order_after_sale_refuse_goods_info_title);
            remarkLabel.setText(R.string.order_after_sale_refuse_goods_info_illustrate_label);
            remarkEdit.setHint(R.string.order_after_sale_refuse_good_info_illustrate_hint);

            causeItem.setLeftText(R.string.order_after_sale_refuse_goods_cause_title);
            causeItem.setRightText(R.string.order_after_sale_refuse_goods_info_cause_hint);
        } else {
            titleView.setText(R.string.order_after_sale_refuse_info_title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse_cause_info:
                // Request code 1 must match the case in onActivityResult. The current cause is
                // passed so the list can mark it.
                AfterSaleApplyRefuseCauseActivity.start(this, cause, requestId, 1);
                break;

            case R.id.submit_btn:
                submitRefuse();
                break;

            case R.id.tv_head_left:
                onBackPressed();
                break;

        }
    }

    private void submitRefuse() {
        // Each empty field shows its own toast and stops before any request is made.
        if (TextUtils.isEmpty(cause)) {
            ToastUtil.showToastById(this, R.string.order_after_sale_refuse_cause_submit_toast_reason_null);
            return;
        }

        String remark = remarkEdit.getText().toString();

        if (TextUtils.isEmpty(remark)) {
            ToastUtil.showToastById(this, R.string.order_after_sale_refuse_cause_submit_toast_remark_null);
            return;
        }

        RequestCallback requestCallback = new RequestCallback<RequestModel>() {
            @Override
            public void onComplete(RequestModel data) {
                handleSubmitResult(data);
            }

            @Override
            public void onStart(long requestId) {
                super.onStart(requestId);
            }

            // On success the server message is shown, the detail screen is told to refresh, and
            // this screen closes. A null response does nothing.
            public void handleSubmitResult(RequestModel data) {
                if (data != null) {
                    if (data.isSuccess()) {
                        ToastUtil.showToastWithDuration(data.getMessage(), 5);
                        EventCenter.getInstance().postEvent(EventType.AFTER_SALE_DETAIL_REFRESH);
                        finish();
                    } else {
                        ToastUtil.showToast(data.getMessage());
                    }
                }
            }

            @Override
            public void onException(RequestError e) {

            }
        };

        // refundType 0 always rejects the refund. refundType 1 rejects the return while
        // serviceState is below 1, including the -1 default, and the refund from 1 up. Any other
        // refundType sends nothing.
        switch (refundType) {
            case 0:
                api.rejectRefund(requestId, cause, remark, requestCallback);
                break;

            case 1:
                if (serviceState < 1) {
                    api.rejectReturn(requestId, cause, remark, requestCallback);
                } else {
                    api.rejectRefund(requestId, cause, remark, requestCallback);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String cause = data.getStringExtra("select_cause");
                    // An empty result keeps the previously chosen cause.
                    if (!TextUtils.isEmpty(cause)) {
                        this.cause = cause;
                        causeItem.setRightText(this.cause);
                        causeItem.setRightTextColor(true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved only when a remark was typed. The cause label text and the chosen cause
        // are saved along with it.
        if (remarkEdit != null && !TextUtils.isEmpty(remarkEdit.getText().toString())) {
            outState.putString("refuse_remark", remarkEdit.getText().toString());
            outState.putString("refuse_reason", causeItem.getRightText());
            outState.putString("refuse_cause", cause);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String remark = savedInstanceState.getString("refuse_remark");

            if (!TextUtils.isEmpty(remark)) {
                remarkEdit.setText(remark);
            }

            // This restores the label text shown in causeItem and the chosen cause.
            cause = savedInstanceState.getString("refuse_cause");
            String reason = savedInstanceState.getString("refuse_reason");
            if (!TextUtils.isEmpty(reason)) {
                causeItem.setRightText(reason);
            }
        }
    }

}
