package com.valnorix.higirl.ui.my_order.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BusEvent;
import com.valnorix.higirl.ui.my_order.api.AfterSaleApi;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;
import com.valnorix.higirl.ui.my_order.view.AfterSaleDetailView;
import com.valnorix.higirl.ui.shop_setting.ActivityAddressList;
import com.valnorix.higirl.utils.EventType;
import com.valnorix.higirl.utils.ToastHelper;
import com.valnorix.higirl.widget.ConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one after-sale service record. The left button opens the refusal screen. The right button
 * agrees to a refund or moves a return to its address step.
 */
public class AfterSaleDetailActivity extends BaseActivity implements View.OnClickListener {

    private String serviceId;
    private int state;
    private int refundType;

    private AfterSaleDetailView presenter;
    private AfterSaleApi api;
    private RefundDetailResponse.RefundInfo detail;

    /**
     * The extra keys must match getIntentData. The status and type passed here are shown before
     * the detail request returns.
     */
    public static void start(Context ctx, String serviceId, int status, int type) {
        Intent i = new Intent(ctx, AfterSaleDetailActivity.class);
        i.putExtra("service_id", serviceId);
        i.putExtra("state", status);
        i.putExtra("refund_type", type);
        ctx.startActivity(i);
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Registers this screen for EventBus so that onEvent below receives refresh events.
        useEventbus();
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_after_sale_detail);
        presenter = new AfterSaleDetailView(this);
        api = new AfterSaleApi(this);
    }

    @Override
    protected void getIntentData() {
        serviceId = getIntent().getStringExtra("service_id");
        // Both ints fall back to -1 when the extra is absent, and showStatus then receives -1.
        state = getIntent().getIntExtra("state", -1);
        refundType = getIntent().getIntExtra("refund_type", -1);
    }

    @Override
    protected void initViews() {
        presenter.initViews();
        presenter.setClickListener(this);
        loadDetail();
        // The request finishes later, so this first call shows the values from the intent. The
        // success callback calls showStatus again with the server values.
        presenter.showStatus(state, refundType);
    }

    private void loadDetail() {
        showDialog();
        api.requestDetail(serviceId, new ApiCallback<RefundDetailResponse>() {
            @Override
            public void onComplete(RefundDetailResponse o) {
                RefundDetailResponse response = o;
                dismissDialog();
                // A null response or an exception only dismisses the dialog. Then no toast appears
                // and detail keeps its previous value.
                if (response != null) {
                    if (response.isSuccess()) {
                        presenter.setOrder(response);
                        detail = response.getRefundInfo();
                        // Server values replace the intent values, so later reads of the fields
                        // see the current record.
                        state = detail.state;
                        refundType = detail.refundType;
                        presenter.showStatus(detail.state, detail.refundType);
                    } else {
                        ToastHelper.showToast(AfterSaleDetailActivity.this, response.getMessage());
                    }
                }
            }

            @Override
            public void onException(ApiException ce) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            case R.id.left_btn:
                openRefuse();
                break;
            case R.id.right_btn:
                onPrimaryAction();
                break;
        }
    }

    private void openRefuse() {
        // detail stays null until the first successful load, so both buttons do nothing before
        // then.
        if(detail != null) {
            AfterSaleApplyRefuseActivity.start(this, serviceId, detail.refundType, detail.state);
        }
    }

    private void onPrimaryAction() {
        if(detail != null) {
            // Type 0 always refunds directly. Type 1 goes to confirmRefundOrAddress while state is
            // below 1, otherwise it refunds. Any other type does nothing.
            switch (detail.refundType) {
                case 0:
                    confirmRefund();
                    break;
                case 1:
                    if (detail.state < 1) {
                        confirmRefundOrAddress();
                    } else {
                        confirmRefund();
                    }
                    break;
            }
        }
    }

    /**
     * Progress is shown in onStart and dismissed on both completion and exception. A successful
     * agree reloads the detail so the buttons follow the new state.
     */
    private void confirmRefund() {
        new ConfirmDialog(this).showConfirm("同意退款￥" + detail.requestedRefund, "退款金额将退回买家银行卡", true, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onClick(boolean confirmed) {
                if (confirmed) {
                    api.agreeRefund(serviceId, new ApiCallback<RequestModel>() {
                        @Override
                        public void onComplete(RequestModel o) {
                            handleResult(o);
                        }

                        @Override
                        public void onStart(long postTime) {
                            super.onStart(postTime);
                            showDialog();
                        }

                        @Override
                        public void onException(ApiException ce) {
                            dismissDialog();
                        }

                        public void handleResult(RequestModel response) {
                            dismissDialog();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    ToastHelper.showToastWithDuration(response.getMessage(), 5);
                                    loadDetail();
                                } else {
                                    ToastHelper.showToast(response.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        }).show();
    }

    private void confirmRefundOrAddress() {
        // The state field is used here, not detail.state. After a load, both hold the same value.
        if (state == 1) {
            new ConfirmDialog(this).showConfirm("同意退款￥" + detail.requestedRefund, "退款金额将退回买家银行卡", true, new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onClick(boolean confirmed) {
                    if (confirmed) {
                        api.agreeReturnRefund(serviceId, new ApiCallback<RequestModel>() {
                            @Override
                            public void onComplete(RequestModel o) {
                                handleResult(o);
                            }

                            @Override
                            public void onStart(long postTime) {
                                super.onStart(postTime);
                                showDialog();
                            }

                            @Override
                            public void onException(ApiException ce) {
                                dismissDialog();
                            }

                            public void handleResult(RequestModel response) {
                                dismissDialog();
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        ToastHelper.showToastWithDuration(response.getMessage(), 5);
                                        loadDetail();
                                    } else {
                                        ToastHelper.showToast(response.getMessage());
                                    }
                                }
                            }
                        });
                    }
                }
            }).show();
        } else {
            // TextUtils.equals is null-tolerant. Any addressFlag other than "1", including null,
            // opens the address list.
            if (TextUtils.equals(detail.defaultAddress, "1")) {
                ActivityAddressConfirm.start(AfterSaleDetailActivity.this, serviceId);
            } else {
                ActivityAddressList.startAddressList(AfterSaleDetailActivity.this, 2, serviceId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because loadDetail touches the views. Other owners are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (EventType.AFTER_SALE_DETAIL_REFRESH == event.getOwner()) {
            loadDetail();
        }
    }

}
