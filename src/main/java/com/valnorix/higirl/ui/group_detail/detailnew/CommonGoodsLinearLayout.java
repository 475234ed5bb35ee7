/*
 * Row of two goods cells inflated from a fixed layout. setItems binds each non-null GoodsItem to
 * its cell and hides the cell when its item is null.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;

public class CommonGoodsLinearLayout extends FrameLayout {

    public CommonGoodsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public CommonGoodsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonGoodsLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    private CommonGoodsItemView item1View;
    private CommonGoodsItemView item2View;

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_goods_linearlayout, this, true);

        item1View = (CommonGoodsItemView) findViewById(R.id.item1);
        item2View = (CommonGoodsItemView) findViewById(R.id.item2);
    }

    /**
     * A null item makes its cell INVISIBLE rather than GONE, so the cell keeps its space and the
     * other cell stays in place. Because setData is not called, the hidden cell keeps its previous
     * data. For example, setItems(a, null) for the last row of an odd-sized list shows a on the
     * left and an empty slot on the right.
     */
    public void setItems(GoodsItem item1, GoodsItem item2) {

        if (item1 != null) {
            item1View.setVisibility(View.VISIBLE);
            item1View.setData(item1);
        } else {
            item1View.setVisibility(View.INVISIBLE);
        }

        if (item2 != null) {
            item2View.setVisibility(View.VISIBLE);
            item2View.setData(item2);
        } else {
            item2View.setVisibility(View.INVISIBLE);
        }
    }

}
