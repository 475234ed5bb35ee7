/*
 * Shows the return addresses fetched from the server in a ListView, with an extra last row that
 * opens ActivityReturnAddress to add a new one. The from extra, kept in sourceFrom, decides what
 * tapping a row's checkbox does. With 0 it sets that address as default on the server, with 1 it
 * returns the address to the caller, and with 2 it opens ActivityAddressConfirm with the
 * request_id extra. Tapping the row itself opens ActivityReturnAddress for that address, and a
 * RESULT_OK reply goes to onReturnResult, which reloads the list or drops a deleted entry. The
 * addresses list is shared by the network callbacks and the adapter, which redraws after each
 * change.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.activity.ActivityAddressConfirm;
import com.valnorix.higirl.ui.shop_setting.response.AddressResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 退货地址列表
 */
public class ActivityAddressList extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;

    private AddressAdapter adapter;

    /**
     * 地址列表数据源
     */
    private List<AddressResponse.Address> addresses;

    /**
     * request_id  传给确认地址页面
     */
    private String requestId;
    /**
     * 跳转来源类型
     * 0 退货地址管理
     * 1 退货地址选择
     * 2 收货地址选择
     */
    private int sourceFrom = 0;


    /**
     * Request code for both the edit and add screens; onActivityResult checks only the result code
     * and data, not this value.
     */
    private static final int BACK_FROM_SELECT = 10;

    private int state = 0;


    /**
     * 跳转到退货地址列表
     * from
     * 0 退货地址管理
     * 1 退货地址选择
     * 2 收货地址选择
     */
    public static void startAddressList(Activity activity, int from, String requestId) {
        // Starts the list without asking for a result; mode 1 answers with setResult, so a caller
        // that needs the chosen address can use createIntent with startActivityForResult instead.
        Intent intent = new Intent(activity, ActivityAddressList.class);
        intent.putExtra("from", from);
        intent.putExtra("request_id", requestId);
        activity.startActivity(intent);
    }

    /**
     * Carries the same extras as startAddressList but returns the Intent so the caller decides how
     * to start it.
     */
    public static Intent createIntent(Activity activity, int from, String requestId) {
        Intent intent = new Intent(activity, ActivityAddressList.class);
        intent.putExtra("from", from);
        intent.putExtra("request_id", requestId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_list);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0, management mode, when the extra is absent; the value is read only when a
        // checkbox or row is tapped.
        sourceFrom = intent.getIntExtra("from", 0);
        requestId = getIntent().getStringExtra("request_id");
    }

    @Override
    protected void getViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText(R.string.address_title);
        listView = (ListView) findViewById(R.id.listview);

        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        loadAddressList();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left: {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a reply without data is ignored and the list stays as it is.
        if (resultCode == RESULT_OK && data != null) {
            onReturnResult(data);
        }
    }

    /**
     * 返回结果
     */
    private void onReturnResult(Intent data) {
        // Type falls back to 12 when absent. 11 is the type that putAddressExtras writes for an
        // existing address and 12 is the add request. Both reload the whole list, because the
        // edited or new address is not read back from the Intent.
        int type = data.getIntExtra("type", 12);
        switch (type) {
            case 12:
            case 11: {
                loadAddressList();
            }
            break;
            // The first entry with the returned id is removed locally. An id not in the list
            // leaves it unchanged. An empty id or a list not yet loaded falls back to a full
            // reload.
            case 13: {
                //13 删除地址
                String addressId = data.getStringExtra("return_address_id");
                if (TextUtils.isEmpty(addressId) || addresses == null) {
                    loadAddressList();
                } else {
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addressId.equals(addresses.get(i).returnAddressId)) {
                            addresses.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
            break;
        }
    }

    /**
     * 加载退货地址列表
     */
    private void loadAddressList() {
        // Both callbacks dismiss this dialog, on success inside parseAddresses and on failure
        // directly.
        showDialog();
        List<NameValuePair> list = new ArrayList<>();
        RequestHelper.getWithLogin(this, list, ApiEndpoints.refundAddressListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                String data = o;
                parseAddresses(data);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取地址列表失败");
                dismissDialog();
            }

            // A reply with code 0 and data replaces the whole list; a null address list there is
            // shown as empty by the adapter. Any other parsed reply shows its message. A reply
            // that cannot be parsed only closes the dialog.
            public void parseAddresses(String data) {
                dismissDialog();
                AddressResponse addressRes = HiGirl.getInstance().getHelper().fromJson(data, AddressResponse.class);
                if (addressRes != null && addressRes.code == 0 && addressRes.data != null) {
                    addresses = addressRes.data.addresses;
                    adapter.notifyDataSetChanged();
                } else if (addressRes != null) {
                    AppToast.showShortToast(addressRes.message);
                }
            }
        });
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress(final String addressId) {
        // An empty id returns before any dialog or request.
        if (TextUtils.isEmpty(addressId)) {
            return;
        }
        showDialog();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("return_address_id", addressId));
        RequestHelper.get(this, list, ApiEndpoints.setDefaultRefundAddressPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                String data = o;
                handleResult(data);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showError(e, "设置默认地址失败");
            }

            public void handleResult(String data) {
                dismissDialog();
                ApiResponse response = HiGirl.getInstance().getHelper().fromJson(data, ApiResponse.class);
                if (response != null && response.code == 0) {
                    AppToast.showShortToast("默认地址设置成功");

                    // On success, exactly the rows whose id matches become default and all others
                    // are cleared, so only that row shows the red checkbox; e.g. ids A, B, C with
                    // B chosen end with flags 0, 1, 0.
                    for (AddressResponse.Address address : addresses) {
                        if (addressId.equals(address.returnAddressId)) {
                            address.isDefault = 1;
                        } else {
                            address.isDefault = 0;
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else if (response != null && !TextUtils.isEmpty(response.message)) {
                    AppToast.showShortToast(response.message);
                } else {
                    AppToast.showShortToast("设置默认地址失败");
                }
            }
        });
    }

    /**
     * Holds one row per address plus a trailing add row; e.g. 3 addresses give a count of 4, with
     * positions 0 to 2 for addresses and 3 for the add row, and a null or empty list gives only
     * the add row.
     */
    private class AddressAdapter extends BaseAdapter {
        private int getAddressCount() {
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public int getCount() {
            return getAddressCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The position itself stands in for the item; the row views read addresses directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle the add row and the address rows separately,
            // which lets getAddressView cast a reused view's tag to AddressViewHolder.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int count = getCount();
            if (position == count - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                return getAddressView(position, convertView);
            } else {
                return getAddFooterView(convertView);
            }
        }
    }

    /**
     * 获取地址View
     */
    private View getAddressView(int position, View convertView) {
        // Only positions below the address count reach this method, because the last position is
        // the add row.
        final AddressResponse.Address address = addresses.get(position);
        AddressViewHolder holder = null;
        // A new row is inflated and its views cached in a holder stored as its tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.layout_address_list_item, null);
            holder = new AddressViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.selectView = (ImageView) convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        holder.nameView.setText(address.name);
        holder.phoneView.setText(address.mobile);

        // The server's full address text is preferred, and it is built from its parts only when
        // empty.
        String addressStr = address.address;
        if (TextUtils.isEmpty(addressStr)) {
            addressStr = buildAddressText(address);
        }
        holder.addressView.setText(addressStr);
        // Only a value of 1 shows the red checkbox; any other value shows the white one.
        if (address.isDefault == 1) {
            holder.selectView.setImageResource(R.drawable.checkbox_red_new);
        } else {
            holder.selectView.setImageResource(R.drawable.checkbox_white);
        }
        // Listeners are set again on every bind so a recycled row acts on the address it shows
        // now, not on the one it showed before.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sourceFrom) {
                    case 0: {
                        //退货地址管理 设置默认地址
                        setDefaultAddress(address.returnAddressId);
                        break;
                    }
                    case 1: {
                        //退货地址选择  选择退货地址 返回结果
                        Intent result = new Intent();
                        putAddressExtras(result, address);
                        setResult(RESULT_OK, result);
                        finish();
                        break;
                    }
                    case 2: {
                        //收货地址选择  选择收货地址 转到确认地址页面
                        Intent intent = new Intent(ActivityAddressList.this, ActivityAddressConfirm.class);
                        putAddressExtras(intent, address);
                        intent.putExtra("request_id", requestId);
                        startActivity(intent);
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen for this address in the same mode; its result comes back
                // through onReturnResult.
                Intent intent = new Intent(ActivityAddressList.this, ActivityReturnAddress.class);
                putAddressExtras(intent, address);
                intent.putExtra("from", sourceFrom);
                startActivityForResult(intent, BACK_FROM_SELECT);
            }
        });
        return convertView;
    }


    private static class AddressViewHolder {
        TextView nameView;
        ImageView selectView;
        TextView phoneView;
        TextView addressView;
    }

    /**
     * 构建地址文字
     */
    private String buildAddressText(AddressResponse.Address address) {
        // Joins the non-empty parts in the order country, province, city, district, street, with
        // no separator; e.g. an empty country, province "P" and city "C" with the rest empty give
        // "PC", and all parts empty give "".
        StringBuilder addressStr = new StringBuilder();
        if (!TextUtils.isEmpty(address.country)) {
            addressStr.append(address.country);
        }
        if (!TextUtils.isEmpty(address.province)) {
            addressStr.append(address.province);
        }
        if (!TextUtils.isEmpty(address.city)) {
            addressStr.append(address.city);
        }
        if (!TextUtils.isEmpty(address.district)) {
            addressStr.append(address.district);
        }
        if (!TextUtils.isEmpty(address.street)) {
            addressStr.append(address.street);
        }
        return addressStr.toString();
    }

    /**
     * 获取添加地址的View
     */
    private View getAddFooterView(View convertView) {
        // The add row is inflated once and then reused, but its click listener is set on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.layout_add_address, null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加退货地址
                Intent intent = new Intent(ActivityAddressList.this, ActivityReturnAddress.class);
                // Type 12 marks the request as adding a new address, so no address extras are
                // sent.
                intent.putExtra("type", 12);
                intent.putExtra("from", sourceFrom);
                startActivityForResult(intent, BACK_FROM_SELECT);
            }
        });
        return convertView;
    }


    /**
     * Copies every address field into the Intent and sets type 11, which onReturnResult treats as
     * a reload when the edit screen returns it.
     */
    private void putAddressExtras(Intent result, AddressResponse.Address address) {
        result.putExtra("return_address_id", address.returnAddressId);
        result.putExtra("name", address.name);
        result.putExtra("mobile", address.mobile);
        result.putExtra("zipcode", address.zipcode);
        result.putExtra("country", address.country);
        result.putExtra("province", address.province);
        result.putExtra("city", address.city);
        result.putExtra("district", address.district);
        result.putExtra("street", address.street);
        result.putExtra("address", address.address);
        result.putExtra("description", address.description);
        result.putExtra("is_default", address.isDefault);
        result.putExtra("ctime", address.createTime);
        result.putExtra("mtime", address.modifyTime);
        result.putExtra("type", 11);
    }

}
