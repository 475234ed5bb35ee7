/*
 * Base class for the after-sale list rows. It keeps the row view and provides factory helpers, so
 * subclasses can build child views at bind time with the row's context. Subclasses implement bind
 * to fill the row from one data item.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_order.holder.BaseOrderHolder;
import com.valnorix.higirl.utils.DensityUtils;

public abstract class AfterSaleHolder<T> extends BaseOrderHolder<T> {
    protected View itemView;

    public AfterSaleHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public abstract void bind(T item);

    protected TextView createTextView() {
        TextView textView = new TextView(itemView.getContext());
        textView.setTextColor(itemView.getContext().getResources().getColor(R.color.common_999999));
        // The text size is read as a dimension in pixels and converted back to sp with the
        // screen's scaled density. The conversion is needed because the one-argument setTextSize
        // treats its value as sp.
        textView.setTextSize(DensityUtils.px2sp(
                itemView.getContext().getResources().getDimension(R.dimen.order_aftersale_detail_item_text_size_1),
                itemView.getContext().getResources().getDisplayMetrics().scaledDensity));
        return textView;
    }

    protected ImageView createImageView() {
        ImageView imageView = new ImageView(itemView.getContext());
        return imageView;
    }
}
