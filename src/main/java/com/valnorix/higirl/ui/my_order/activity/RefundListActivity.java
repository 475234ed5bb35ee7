/*
 * Lists the user's refund requests in a pull-to-refresh list, loaded 20 per page. getViews sets
 * the layout and adapter, setListeners wires refresh and load-more, and initViews starts the first
 * load. loadPage resets or advances pageNo and sends the request. Its callback replaces or extends
 * the shared refunds list, switches the empty view and enables load-more from the reported total.
 * The adapter binds each row so a tap opens the after-sale detail and a long press on the id area
 * copies the request id.
 */
package com.valnorix.higirl.ui.my_order.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.json.JsonConverter;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.model.RefundListResponse;
import com.valnorix.higirl.utils.CommonUtil;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.PageUtil;
import com.valnorix.higirl.utils.ToastUtil;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.squareup.picasso.ImageWrapperUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RefundListActivity extends BaseActivity implements View.OnClickListener, RefreshListView.LoadListener, RefreshListView.RefreshListener {

    private TextView titleView;
    private RefreshListView listView;

    /**
     * 1-based page last requested. A load-more advances it before the request and rolls it back if
     * the request fails.
     */
    private int pageNo = 1;
    /**
     * Whether more rows remain on the server. It goes to setCanLoadMore after each parsed
     * response.
     */
    private boolean hasMore = false;

    private RefundAdapter adapter;
    /**
     * Rows shown by the adapter: cleared on refresh, appended on load-more.
     */
    private List<RefundListResponse.RefundItem> refunds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        // The layout is set in this hook, not in onCreate, so the views used by the other hooks
        // come from here.
        setContentView(R.layout.activity_refund_list);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText(R.string.service_apply);
        listView = (RefreshListView) findViewById(R.id.listView);
        adapter = new RefundAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {

        // The first load is a refresh, so it starts at page 1 with an empty list.
        loadPage(true);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setCanRefresh(true);
        // Load-more stays off until a response shows that further pages exist.
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(this);
    }

    @Override
    public void onLoadMore() {
        loadPage(false);
    }

    @Override
    public void onRefresh() {
        loadPage(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadPage(boolean refresh) {
        //刷新时不显示dialog
        if (!listView.isRefreshing()){
            showDialog();
        }
        // After pages 1 and 2, a load-more requests page 3. A refresh goes back to 1, and its rows
        // later replace the list.
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        List parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("page", "" + pageNo));
        // This page size must match the 20 handed to PageUtil in the response handler.
        parameters.add(new BasicNameValuePair("size", "20"));
        RequestHelper.get(this, parameters, ApiEndpoints.refundListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException ce) {
                dismissDialog();
                if (refresh) {
                    listView.onRefreshComplete();
                } else {
                    // Undoes the increment so the next load-more asks for the same page again.
                    pageNo--;
                    listView.onLoadComplete();
                }
                ToastUtil.showError(ce, "获取服务单列表失败");
            }

            public void handleResponse(String response) {
                dismissDialog();
                // The list's indicator is stopped before parsing, so it ends even when the body is
                // empty.
                if (refresh) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadComplete();
                }
                if (!TextUtils.isEmpty(response)) {
                    RefundListResponse result = new JsonConverter().parse(response, RefundListResponse.class);
                    if (result != null) {
                        // Only code 0 with a non-null list changes the data. A refresh clears the
                        // old rows first, so page 1 replaces them instead of being appended.
                        if (result.code == 0 && result.data != null && result.data.list != null) {
                            if (refresh) {
                                refunds.clear();
                            }
                            refunds.addAll(result.data.list);
                            // PageUtil derives this from the reported total, the page size 20 and
                            // pageNo, and is also given the list view.
                            hasMore = PageUtil.updateCanLoadMore(result.data.totalCount, 20, pageNo, listView);
                            adapter.notifyDataSetChanged();
                        } else {
                            hasMore = false;
                            ToastUtil.showShortToast(result.message);
                        }
                    } else {
                        hasMore = false;
                        ToastUtil.showShortToast(getResources().getString(R.string.network_error));
                    }
                    // Decided by the accumulated list, not this page. A failed load-more therefore
                    // keeps the earlier rows visible without the empty message.
                    if (refunds.size() == 0) {
                        listView.setEmptyMessageRes(R.string.refund_list_null);
                    } else {
                        listView.hideEmptyView();
                    }
                    // A non-zero code or an unparsable body turns load-more off.
                    listView.setCanLoadMore(hasMore);
                }
            }
        });
    }

    /**
     * Fills a possibly recycled row. Every field, the props text and the badge visibility are set
     * on each call, so nothing from a previous item remains in a reused view.
     */
    private void bindItem(final RefundListResponse.RefundItem item, ItemHolder viewHolder, View itemView) {
        viewHolder.refundIdView.setText(item.requestId);
        viewHolder.userNameView.setText(item.nickName);
        viewHolder.goodsTitleView.setText(item.goodsName);
        viewHolder.typeView.setText(item.stateText);
        viewHolder.priceView.setText(CommonUtil.formatPrice(item.requestedRefund));
        viewHolder.countView.setText("×" + item.num);
        viewHolder.refundTypeView.setText(item.refundTypeText);
        if(item.sku != null && item.sku.skuPropsList != null) {
            StringBuilder sb = new StringBuilder();
            for (RefundListResponse.RefundSkuProp color : item.sku.skuPropsList) {
                if(color != null) {
                    // Each property is written as name:value plus spaces as a separator; two props
                    // give "Color:Red        Size:M        ".
                    sb.append(color.name).append(":").append(color.value).append("        ");
                }
            }
            viewHolder.propsView.setText(sb.toString());
        } else {
            viewHolder.propsView.setText("");
        }
        // Without a sku, null is passed as the image source.
        ImageWrapperUtils.getInstance().displayImage(item.sku != null ? item.sku.imageThumbnail : null, viewHolder.goodsLogoView, ImageOptions.goodsOptions);
        ImageWrapperUtils.getInstance().displayImage(item.avatar, viewHolder.userLogoView, ImageOptions.avatarOptions);
        // Listeners are replaced on each bind so they capture this item, not the one that first
        // filled the recycled view.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfterSaleDetailActivity.start(RefundListActivity.this, item.requestId, item.state, item.refundType);
            }
        });
        viewHolder.idLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommonUtil.copyToClipboard(item.requestId, RefundListActivity.this);
                ToastUtil.showShortToastRes(R.string.refund_id_copy);
                // Returning true consumes the long press, so no click is delivered after the copy.
                return true;
            }
        });
        if (item.hasVipLevel()) {
            viewHolder.avatarLevelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatarLevelView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a row's subviews in its tag, so findViewById runs only when a row is first inflated.
     */
    private static class ItemHolder {
        private View idLayout;//refund-id
        private View contentLayout;//refund 整体 item
        private TextView refundIdView;//refund_id
        private ImageView userLogoView;
        private ImageView goodsLogoView;
        private View avatarLevelView;
        private TextView userNameView;
        private TextView goodsTitleView;
        private TextView priceView, propsView, typeView, countView, refundTypeView;
    }

    private class RefundAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return refunds.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the item; rows are read from refunds directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RefundListResponse.RefundItem item = refunds.get(position);
            ItemHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so the XML root's layout params are not applied.
                convertView = LayoutInflater.from(RefundListActivity.this).inflate(R.layout.item_refund_list, null);
                viewHolder = new ItemHolder();

                viewHolder.refundIdView = (TextView) convertView.findViewById(R.id.tv_refund_id);//refund_id
                viewHolder.avatarLevelView = convertView.findViewById(R.id.img_avatar_level);//img_avatar_level
                viewHolder.userLogoView = (ImageView) convertView.findViewById(R.id.iv_user_logo);
                viewHolder.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);//user_nick
                viewHolder.goodsLogoView = (ImageView) convertView.findViewById(R.id.iv_goods_logo);//goods img
                viewHolder.goodsTitleView = (TextView) convertView.findViewById(R.id.tv_goods_title);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_sell_price);
                viewHolder.propsView = (TextView) convertView.findViewById(R.id.tv_props);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.refundTypeView = (TextView) convertView.findViewById(R.id.tv_refund_type);
                viewHolder.idLayout = convertView.findViewById(R.id.layout_id);
                viewHolder.contentLayout = convertView.findViewById(R.id.layout_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemHolder) convertView.getTag();
            }
            bindItem(item, viewHolder, convertView);
            return convertView;
        }
    }

}
