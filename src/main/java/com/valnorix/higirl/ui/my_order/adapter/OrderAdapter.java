package com.valnorix.higirl.ui.my_order.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valnorix.higirl.ui.my_order.holder.BaseOrderHolder;
import com.valnorix.higirl.ui.my_order.holder.OrderFooterHolder;
import com.valnorix.higirl.ui.my_order.holder.OrderHeaderHolder;
import com.valnorix.higirl.ui.my_order.holder.OrderItemHolder;
import com.valnorix.higirl.ui.my_order.holder.ShopItemHolder;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;

import java.util.ArrayList;

// Position 0 holds the header and the last position the footer; list items sit in between.
public class OrderAdapter extends RecyclerView.Adapter {
    private ArrayList<RefundDetailResponse.ProgressItem> items = new ArrayList<>();
    private RefundDetailResponse.RefundDetailData header;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderViewHolder((BaseOrderHolder) holder, position);
    }

    /**
     * Holds the passed list by reference, not a copy. It must not be null, because getItemCount
     * calls size() on it.
     */
    public void setData(ArrayList<RefundDetailResponse.ProgressItem> items, RefundDetailResponse.RefundDetailData header) {
        if (this.items.size() > 0) {
            this.items.clear();
        }
        this.items = items;
        this.header = header;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Adapter positions are one past list indexes because of the header. Removing position 3
        // drops items[2], and notifyItemRemoved takes the adapter position. Removing the last item
        // also drops the header and footer, so all three rows are reported.
        items.remove(position - 1);
        if (items.isEmpty()) {
            notifyItemRangeRemoved(0, 3);
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * View types are 0 header, 1 order item, 2 shop item and 3 footer. They must stay in step with
     * getItemViewType and bindOrderViewHolder.
     */
    public BaseOrderHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        BaseOrderHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new OrderHeaderHolder(parent.getContext());
                break;

            case 1:
                holder = new OrderItemHolder(parent.getContext());
                break;

            case 2:
                holder = new ShopItemHolder(parent.getContext());
                break;

            case 3:
                holder = new OrderFooterHolder(parent.getContext());
                break;
        }
        return holder;
    }

    public void bindOrderViewHolder(BaseOrderHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                holder.bind(header);
                break;

            case 1:
                holder.bind(items.get(position - 1));
                break;

            case 2:
                holder.bind(items.get(position - 1));
                break;

            case 3:
                // The footer gets no data.
                holder.bind(null);
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Header and footer appear only with at least one item: 3 items give 5 rows, and an empty
        // list gives 0 rows with no header.
        return items.size() == 0 ? 0 : items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position == 0) {
            type = 0;
        } else if (position == getItemCount() - 1) {
            type = 3;
        } else {
            RefundDetailResponse.ProgressItem item = items.get(position - 1);
            if (item != null) {
                // TextUtils.equals accepts null, so a missing accountType gives type 1.
                if (TextUtils.equals(item.accountType, "shop")) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }
}
