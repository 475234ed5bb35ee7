/*
 * Lets the user pick one coupon and hands it back to the calling chat screen. start() packs the
 * buyer id and the from-type name into the intent, getIntentData turns them back into fields, and
 * initViews fills the list from either the public or the private coupon endpoint. The fetched
 * CouponItem objects carry their own selected flag, which onCouponSelected keeps on at most one
 * item and mirrors in selectedCoupon. The header's right button serialises that item to JSON and
 * finishes with RESULT_OK; setResult is only called once a coupon is chosen.
 */
package com.valnorix.higirl.ui.my_message.chat_coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.chat_coupon.CouponListResponse.CouponItem;
import com.valnorix.higirl.utils.AppToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon picker of the chat screens. The group chat picks from the shop's public coupons and gets
 * the chosen one back as JSON in the extra "coupon"; the private chat picks from the coupons for
 * one buyer and gets it in "private_coupon_batch_id", with "kPrivateCouponBatchFromWhere" 2
 * (a CouponItem).
 */
public class ActivityChooseCoupon extends BaseActivity implements CouponEventItem.OnCouponSelectListener {

    /**
     * Travels through the intent as its name(); a missing or unknown name is read as GROUPCHAT.
     */
    public enum FromType {
        GROUPCHAT, PRIVATECHAT
    }

    private static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final String EXTRA_FROM = "from_type";
    /**
     * Only page 1 is ever requested, so the list holds at most the first 100 coupons.
     */
    private static final int PAGE_SIZE = 100;

    private FromType fromType = FromType.GROUPCHAT;
    private String accountId;
    private ListView listView;
    private TextView emptyView;
    private CouponAdapter adapter = new CouponAdapter();
    /**
     * The adapter reads this list directly; loadCoupons refills it in place with clear and addAll.
     */
    private List<CouponItem> coupons = new ArrayList<CouponItem>();
    /**
     * The item whose selected flag is set, or null when none is.
     */
    private CouponItem selectedCoupon;

    /**
     * @param accountId the buyer the coupon is for (private chat); empty for the group
     */
    public static void start(Activity activity, String accountId, FromType fromType, int requestCode) {
        // The caller receives the choice in onActivityResult under requestCode; RESULT_OK comes
        // only from returnSelection.
        Intent intent = new Intent(activity, ActivityChooseCoupon.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_FROM, fromType.name());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_coupon);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getIntentData() {
        // May be null; loadCoupons then sends an empty account_id.
        accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        String from = getIntent().getStringExtra(EXTRA_FROM);
        // Calling equals on the constant's name keeps a null extra from throwing.
        if (FromType.PRIVATECHAT.name().equals(from)) {
            fromType = FromType.PRIVATECHAT;
        }
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.im_choose_coupon_title);
        TextView sendView = (TextView) findViewById(R.id.tv_head_right);
        sendView.setVisibility(View.VISIBLE);
        sendView.setText(R.string.im_choose_coupon_send);
        listView.setAdapter(adapter);
        // Coupons are loaded once, when the views are first set up.
        loadCoupons();
    }

    @Override
    protected void setListeners() {
        finishOnHeadLeft();
        // The right header button, made visible as the send button in initViews, returns the
        // choice.
        findViewById(R.id.tv_head_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
    }

    /**
     * Builds the request for one page: group chats query publicCouponListPath, private chats
     * privateCouponListPath with the buyer's account_id added. A progress dialog stays up until
     * either callback runs.
     */
    private void loadCoupons() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p", "1"));
        params.add(new BasicNameValuePair("size", String.valueOf(PAGE_SIZE)));
        String api = ApiEndpoints.publicCouponListPath;
        if (fromType == FromType.PRIVATECHAT) {
            api = ApiEndpoints.privateCouponListPath;
            params.add(new BasicNameValuePair("account_id", accountId == null ? "" : accountId));
        }
        showDialog();
        RequestHelper.get(this, params, api, new ApiCallback<CouponListResponse>() {
            @Override
            public void onComplete(CouponListResponse response) {
                dismissDialog();
                // Cleared before the checks, so a failed or empty answer shows the empty view
                // instead of the rows of an earlier load.
                coupons.clear();
                // Rows are kept only with code 0 and a non-null item list; any other answer shows
                // the server's message as a toast when it has one.
                if (response != null && response.code == 0 && response.data != null && response.data.items != null) {
                    coupons.addAll(response.data.items);
                } else if (response != null && !TextUtils.isEmpty(response.message)) {
                    AppToast.showShortToast(response.message);
                }
                emptyView.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(ApiException e) {
                // A network failure leaves the list as it was, so earlier rows stay and the empty
                // view follows them.
                dismissDialog();
                AppToast.showShortToastRes(R.string.network_error);
                emptyView.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * One coupon at a time: choosing a row clears the others; choosing the chosen row again clears
     * it.
     */
    @Override
    public void onCouponSelected(CouponItem coupon) {
        // Read before the loop, which would otherwise reset this row's own flag. Example: tapping
        // the chosen row gives select false and leaves nothing chosen; tapping another row gives
        // true and moves the choice there.
        boolean select = !coupon.selected;
        for (CouponItem item : coupons) {
            item.selected = false;
        }
        coupon.selected = select;
        selectedCoupon = select ? coupon : null;
        adapter.notifyDataSetChanged();
    }

    private void returnSelection() {
        // With nothing chosen only a toast is shown and the activity stays open.
        if (selectedCoupon == null) {
            AppToast.showShortToastRes(R.string.im_choose_coupon_none);
            return;
        }
        // The whole CouponItem goes back as JSON through the app's shared helper; the receiver
        // parses it from the extra.
        String json = HiGirl.getInstance().getHelper().toJson(selectedCoupon);
        Intent intent = new Intent();
        if (fromType == FromType.PRIVATECHAT) {
            intent.putExtra("private_coupon_batch_id", json);
            intent.putExtra("kPrivateCouponBatchFromWhere", 2);
        } else {
            intent.putExtra("coupon", json);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rows over the coupons field; every change to that list needs notifyDataSetChanged.
     */
    private class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled CouponEventItem when there is one; the activity is passed as the
            // listener so a tap reaches onCouponSelected.
            CouponEventItem itemView = convertView instanceof CouponEventItem
                    ? (CouponEventItem) convertView : new CouponEventItem(ActivityChooseCoupon.this);
            itemView.setCoupon(coupons.get(position), ActivityChooseCoupon.this);
            return itemView;
        }
    }
}
