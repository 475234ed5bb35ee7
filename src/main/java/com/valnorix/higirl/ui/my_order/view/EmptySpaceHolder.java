/*
 * Blank list row used as spacing: bind ignores its item and sizes a plain view to full width and
 * 80 dp high.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.valnorix.higirl.utils.DensityUtils;

public class EmptySpaceHolder extends AfterSaleHolder {

    public EmptySpaceHolder(Context context) {
        this(new View(context));
    }

    public EmptySpaceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object item) {
        // The height is converted from dp so the gap keeps the same physical size. At a density of
        // 2.0 it becomes 160 px.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(itemView.getContext(), 80)
        );
        itemView.setLayoutParams(layoutParams);
    }
}
