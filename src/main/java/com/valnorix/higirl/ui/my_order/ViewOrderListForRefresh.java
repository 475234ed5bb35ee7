/*
 * Shared base for order list views. Subclasses must provide onRefresh and loadFirstPage, so a host
 * can start the first load only when it chooses.
 */
package com.valnorix.higirl.ui.my_order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

public abstract class ViewOrderListForRefresh extends LinearLayout implements RefreshListView.RefreshListener
{
    public ViewOrderListForRefresh(Context context)
    {
        super(context);
    }

    public ViewOrderListForRefresh(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ViewOrderListForRefresh(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public abstract void onRefresh();

    /**
     * Subclasses should start loading here; ViewOrderList does this only on the first call.
     */
    public abstract void loadFirstPage();
}
