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
import com.valnorix.higirl.ui.my_order.model.ReceiverAddress;
import com.valnorix.higirl.ui.my_order.model.AddressDefaultResponse;
import com.valnorix.higirl.ui.shop_setting.ActivityAddressList;
import com.valnorix.higirl.utils.EventCenter;
import com.valnorix.higirl.utils.EventType;
import com.valnorix.higirl.utils.ToastUtil;

/**
 * Confirms the return address for an after-sale request and approves the return with it. The
 * address comes from the intent or the address picker, and otherwise from the default-address
 * request.
 */
public class ActivityAddressConfirm extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches 17 literally, so keep the two in step.
     */
    private final int requestCode = 17;
    private TextView titleView;
    private EditText remarkEdit;

    AfterSaleApi api;

    private View contentLayout;

    private TextView confirmButton;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;

    /**
     * Only the request id goes into the intent. With no full address to read from it, initViews
     * loads the default address.
     */
    public static void start(Activity context, String requestId) {
        Intent intent = new Intent(context, ActivityAddressConfirm.class);
        intent.putExtra("request_id", requestId);
        context.startActivity(intent);
    }

    private ReceiverAddress addressInfo;

    @Override
    protected void preCreate() {
        super.preCreate();
        addressInfo = new ReceiverAddress();
        addressInfo.readFromIntent(getIntent());

        api = new AfterSaleApi(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getViews looks views up without setting a layout itself, so the layout is set before
        // super.onCreate.
        setContentView(R.layout.activity_address_confirm);
        super.onCreate(savedInstanceState);
    }

    private void loadAddress() {
        api.getDefaultAddress(new RequestCallback<AddressDefaultResponse>() {

            @Override
            public void onComplete(AddressDefaultResponse data) {
                onAddressLoaded(data);
            }

            @Override
            public void onStart(long requestId) {
                super.onStart(requestId);

                showDialog();
            }

            public void onAddressLoaded(AddressDefaultResponse data) {
                dismissDialog();
                setContentVisible(true);

                addressInfo.copyFrom(data);

                fillAddressViews();
            }

            @Override
            public void onException(RequestError e) {
                // On failure the dialog closes, but the content and confirm button stay hidden,
                // since initViews hid them before loading.
                dismissDialog();

            }
        });
    }

    @Override
    protected void getViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText(R.string.address_title);

        remarkEdit = (EditText) findViewById(R.id.et_content);
        contentLayout = findViewById(R.id.content_layout);
        confirmButton = (TextView) findViewById(R.id.tv_over);

        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
    }

    @Override
    protected void initViews() {

        // A non-empty full address skips the network load. Otherwise the content and confirm
        // button stay hidden until the default address arrives.
        if (!TextUtils.isEmpty(addressInfo.getFullAddress())) {
            setContentVisible(true);
            fillAddressViews();
        } else {
            setContentVisible(false);
            loadAddress();
        }

    }

    private void setContentVisible(boolean visible) {
        if (visible) {
            contentLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void fillAddressViews() {
        nameView.setText(addressInfo.name);
        phoneView.setText(addressInfo.mobile);
        remarkEdit.setText(addressInfo.description);

        addressView.setText(addressInfo.getFullAddress());
    }

    @Override
    protected void setListeners() {
        confirmButton.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_layout:
                // The picked address comes back under requestCode 17.
                startActivityForResult(ActivityAddressList.createIntent(this, 1, addressInfo.requestId), requestCode);
                break;

            case R.id.tv_over:
                submitAddress();
                break;

            case R.id.tv_head_left:
                finish();
                break;
        }
    }

    private void submitAddress() {

        // The remark is sent as typed and may be empty. fillAddressViews prefills it from
        // addressInfo.description.
        String remark = remarkEdit.getText().toString();

        EventCenter.getInstance().postEvent(EventType.AFTER_SALE_DETAIL_REFRESH);
        api.approveReturnWithAddress(addressInfo.requestId, addressInfo.name, addressInfo.mobile,
                addressInfo.getFullAddress(), addressInfo.zipcode, remark, new RequestCallback<RequestModel>() {

                    @Override
                    public void onComplete(RequestModel data) {
                        handleSubmitResult(data);
                    }

                    @Override
                    public void onStart(long requestId) {
                        super.onStart(requestId);
                        showDialog();
                    }

                    // A null response only closes the dialog. A failed one shows the server
                    // message and keeps the screen open for another try.
                    public void handleSubmitResult(RequestModel data) {
                        dismissDialog();
                        if (data != null) {
                            if (data.isSuccess()) {
                                EventCenter.getInstance().postEvent(EventType.AFTER_SALE_DETAIL_REFRESH);
                                finish();
                            } else {
                                ToastUtil.showToast(ActivityAddressConfirm.this, data.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onException(RequestError e) {
                        dismissDialog();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 17:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked address overwrites addressInfo. initViews then checks the full
                    // address again, and an empty one triggers a default-address load.
                    addressInfo.readFromIntent(data);
                    initViews();
                }
                break;
        }
    }

}
