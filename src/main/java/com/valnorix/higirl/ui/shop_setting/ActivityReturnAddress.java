/*
 * Creates or edits a return address, and in edit mode can delete it. applyIntent reads "type" (11
 * for editing, otherwise 12 by default) and "from"; in edit mode fillFromIntent fills the form and
 * keeps the address id. Country and region choices arrive through the CountryPicker and
 * AddressPicker callbacks, and the region callback writes the province, city and district fields.
 * Saving runs collectForm, which validates the form and builds the parameters, and submitForm then
 * picks the create or edit endpoint. On success the activity returns RESULT_OK to its caller:
 * saving echoes the type, while deletion returns type 13 with the deleted id.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.AddressPicker;
import com.valnorix.higirl.widget.views.CountryPicker;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 退货地址编辑和创建
 */
public class ActivityReturnAddress extends BaseActivity implements View.OnClickListener, CountryPicker.CountrySelectListener, AddressPicker.AddressSelectListener {

    private EditText nameEdit;
    private EditText telEdit;
    private EditText zipcodeEdit;
    private EditText remarkEdit;
    private EditText addressEdit;
    private JumpVIew regionView;
    private TextView countryText;
    private TextView saveButton;
    private View divider;

    private TextView titleText;

    private TextView deleteButton;

    /**
     * 11 means editing an existing address, which adds return_address_id to the request and uses
     * the edit endpoint; any other value, 12 by default, creates a new one.
     */
    private int addressType;

    /**
     * Read from the "from" extra, defaulting to 0; in edit mode only 0 makes the delete button
     * visible.
     */
    private int fromSource;

    /**
     * Region parts are set only through onAddressSelected and sent in the request as they are;
     * they stay null until a region is chosen or replayed from the intent.
     */
    private String province;
    private String city;
    private String district;

    /**
     * Set only in edit mode from the "return_address_id" extra; while it is null or empty,
     * deleteAddress sends nothing.
     */
    private String addressId;

    /**
     * Holds the last picker opened, so onBackPressed can close it before leaving the screen.
     */
    private AddressPicker regionPicker = null;
    private CountryPicker countryPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_return_address);
        super.onCreate(savedInstanceState);
        hideSoftInputOutsideEditText();
        // applyIntent writes into the form widgets that getViews looks up, so it has to run after
        // they are assigned.
        this.applyIntent(this.getIntent());
    }

    @Override
    protected void getViews() {
        titleText = (TextView) this.findViewById(R.id.tv_head_title);
        titleText.setText(R.string.address_title);

        // The header's right text serves as the delete button; its listener is set here, and
        // applyIntent makes it visible only when editing with "from" equal to 0.
        deleteButton = (TextView) this.findViewById(R.id.tv_head_right);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(this);

        nameEdit = (EditText) this.findViewById(R.id.et_name);
        telEdit = (EditText) this.findViewById(R.id.et_tel);
        remarkEdit = (EditText) this.findViewById(R.id.et_refund_content);
        zipcodeEdit = (EditText) this.findViewById(R.id.et_zipcode);
        addressEdit = (EditText) this.findViewById(R.id.et_address);
        regionView = (JumpVIew) this.findViewById(R.id.jumpProvincialCity);
        saveButton = (TextView) this.findViewById(R.id.save);
        countryText = (TextView) this.findViewById(R.id.tv_country);
        divider = this.findViewById(R.id.line);

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
        saveButton.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        regionView.setOnClickListener(this);
        countryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                this.finish();
                break;
            case R.id.save:
                submitForm();
                break;

            case R.id.tv_country:
                // If a country picker is already showing for this activity, that one is fetched
                // and shown again instead of stacking a second one; the region picker below
                // follows the same rule.
                if(!CountryPicker.isPickerShowing(this)){
                    countryPicker = new CountryPicker(this, this);
                }else {
                    countryPicker = CountryPicker.getPicker(this);
                }
                countryPicker.show();
                break;
            case R.id.jumpProvincialCity:
                if(!AddressPicker.isPickerShowing(this)){
                    regionPicker = new AddressPicker(this, this);
                }else {
                    regionPicker = AddressPicker.getPicker(this);
                }
                regionPicker.show();
                break;
            case R.id.tv_head_right:
                this.deleteAddress();
                break;
            default:
                break;
        }
    }


    @Override
    public void onAddressSelected(String thisProvince, String thisCity, String thisDistrict) {
        // Three separate checks decide how much of the region is kept, joined by a full-width
        // comma. For example, ("广东", "广州", "") shows "广东，广州" and stores district as "". When the
        // province is empty, none of the checks match: the label is cleared but province, city and
        // district keep their earlier values.
        String address = "";
        if(!TextUtils.isEmpty(thisProvince) && TextUtils.isEmpty(thisCity) && TextUtils.isEmpty(thisDistrict)){
            address = thisProvince;
            province = thisProvince;
            city = "";
            district = "";
        }
        if(!TextUtils.isEmpty(thisProvince) && !TextUtils.isEmpty(thisCity) && TextUtils.isEmpty(thisDistrict)){
            address = thisProvince +"，"+ thisCity;
            province = thisProvince;
            city = thisCity;
            district = "";
        }
        if(!TextUtils.isEmpty(thisProvince) && !TextUtils.isEmpty(thisCity) && !TextUtils.isEmpty(thisDistrict)){
            address = thisProvince + "，" + thisCity + "，" + thisDistrict;
            province = thisProvince;
            city = thisCity;
            district = thisDistrict;
        }
        regionView.rightText.setText(address);
    }

    @Override
    public void onCountrySelected(String thisCountry) {
        countryText.setText(thisCountry);
        // Choosing the "other country" entry hides the region row and its divider, because
        // collectForm requires a region only for China; any other choice shows them again.
        if(!TextUtils.isEmpty(thisCountry) && thisCountry.equals(getResources().getString(R.string.address_country_other))){
            regionView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }else{
            regionView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open region picker, then an open country picker, and leaves the
        // screen only when neither is showing.
        if(regionPicker != null && regionPicker.isShowing()){
            regionPicker.hide();
        }else if(countryPicker != null && countryPicker.isShowing()){
            countryPicker.hide();
        } else {
            super.onBackPressed();
        }
    }

    private void applyIntent(Intent intent) {
        this.fromSource = intent.getIntExtra("from", 0);
        this.addressType = intent.getIntExtra("type", 12);
        // 11: 编辑已有地址
        if(addressType == 11){
            // Editing fills the form from the same extras that the list screen passes in,
            // including the id that later identifies the address to the server.
            fillFromIntent(intent);
            if(fromSource == 0){
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     *  如果是编辑相应地址，填充各表单数据
     * */
    private void fillFromIntent(Intent intent) {
        this.addressId = intent.getStringExtra("return_address_id");
        nameEdit.setText(intent.getStringExtra("name"));
        telEdit.setText(intent.getStringExtra("mobile"));
        zipcodeEdit.setText(intent.getStringExtra("zipcode"));

        String countryName = intent.getStringExtra("country");
        String provinceName = intent.getStringExtra("province");
        String cityName = intent.getStringExtra("city");
        String districtName = intent.getStringExtra("district");

        addressEdit.setText(intent.getStringExtra("street"));

        remarkEdit.setText(intent.getStringExtra("description"));

        // A stored "other" country hides the region row. Any other value, including an empty
        // country, is shown as China, and the stored region is replayed through onAddressSelected
        // so the label and the region fields match the address being edited.
        if(!TextUtils.isEmpty(countryName) && countryName.equals(getResources().getString(R.string.address_country_other))){
            regionView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            countryText.setText(R.string.address_country_other);
        }else{
            countryText.setText(R.string.address_country_china);
            regionView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            onAddressSelected(provinceName, cityName, districtName);
        }
    }


    /**
     *  从UI收集并校验退货地址信息，校验失败返回null
     * */
    private List<NameValuePair> collectForm(){
        // params stays null unless every check passes, which is how submitForm knows to stop; only
        // the first failing check shows its toast.
        List<NameValuePair> params = null;
        String thisName = nameEdit.getText().toString().trim();
        String thisTel = telEdit.getText().toString().trim();
        String thisRemark = remarkEdit.getText().toString().trim();
        String thisAddress = addressEdit.getText().toString().trim();
        String thisCode = zipcodeEdit.getText().toString().trim();
        String thisCountry = countryText.getText().toString().trim();

        if (TextUtils.isEmpty(thisName)) {
            AppToast.showLongToastRes(R.string.address_user_name_null);
        } else if (TextUtils.isEmpty(thisTel)) {
            AppToast.showLongToast("请输入联系电话");
        } else if (TextUtils.isEmpty(regionView.rightText.getText().toString().trim()) && TextUtils.isEmpty(province) && getString(R.string.address_country_china).equals(thisCountry)) {
            AppToast.showLongToast("请选择省市区");
        } else if (TextUtils.isEmpty(thisAddress)) {
            AppToast.showLongToast("请输入详细地址");
        } else {
            params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("name", thisName));
            params.add(new BasicNameValuePair("mobile", thisTel));
            params.add(new BasicNameValuePair("zipcode", thisCode));
            params.add(new BasicNameValuePair("country", thisCountry));
            params.add(new BasicNameValuePair("province", province));
            params.add(new BasicNameValuePair("city", city));
            params.add(new BasicNameValuePair("district", district));
            params.add(new BasicNameValuePair("street", thisAddress));
            params.add(new BasicNameValuePair("description", thisRemark));

            // Edit mode adds the id so the edit endpoint knows which address to change.
            if(addressType == 11){
                params.add(new BasicNameValuePair("return_address_id", addressId));
            }
        }

        return params;

    }

    /**
     *  提交退货地址到服务器
     * */
    private void submitForm() {

        List<NameValuePair> params = this.collectForm();
        if (params != null) {
            ActivityReturnAddress.this.showDialog();
            // Create and edit both go through RequestHelper.get; only the endpoint differs, chosen
            // by addressType.
            String path = ApiEndpoints.createRefundAddressPath;
            if(addressType == 11){
                path = ApiEndpoints.editRefundAddressPath;
            }

            RequestHelper.get(this, params, path, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException ex) {
                    ActivityReturnAddress.this.dismissDialog();
                    AppToast.showError(ex, "操作失败");
                }

                public void handleResponse(String content) {
                    ActivityReturnAddress.this.dismissDialog();
                    CommonModel response = HiGirl.getInstance().getHelper().fromJson(content, CommonModel.class);

                    // On code 0 the server message is shown and the caller receives RESULT_OK with
                    // the same type, which lets it tell a creation from an edit. Other codes keep
                    // the form open and show the server message, and an unparsed reply shows a
                    // fixed failure toast.
                    if (response != null && response.code == 0) {
                        AppToast.showShortToast(response.message);
                        Intent intent = new Intent();
                        intent.putExtra("type", addressType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if (response != null) {
                        AppToast.showShortToast(response.message);
                    }else {
                        AppToast.showShortToast("操作失败");
                    }
                }
            });
        }
    }

    /**
     * 删除退货地址
     */
    private void deleteAddress(){
        // Without an id, as when creating a new address, pressing delete does nothing and no
        // request is sent.
        if(!TextUtils.isEmpty(addressId)){
            this.showDialog();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("return_address_id", addressId));

            RequestHelper.get(this, params, ApiEndpoints.deleteRefundAddressPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException ex) {
                    ActivityReturnAddress.this.dismissDialog();
                    AppToast.showError(ex, "删除失败");
                }

                public void handleResponse(String content) {
                    ActivityReturnAddress.this.dismissDialog();
                    ApiResponse response = HiGirl.getInstance().getHelper().fromJson(content, ApiResponse.class);

                    if (response != null && response.code == 0) {
                        AppToast.showShortToast(response.message);
                        Intent intent = new Intent();
                        // Deletion reports type 13 together with the deleted id, whereas saving
                        // echoes addressType, so the caller can handle the two results
                        // differently.
                        intent.putExtra("type", 13);
                        intent.putExtra("return_address_id", addressId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if (response != null) {
                        AppToast.showShortToast(response.message);
                    }else {
                        AppToast.showShortToast("删除失败");
                    }
                }
            });
        }
    }

}
