/*
 * One list row holding two BoardGoodsItemView cells from the board_goods_linearlayout layout.
 * setData fills each slot with its entry, or hides the slot when its entry is null.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;

public class BoardGoodsLinearLayout extends FrameLayout {
    private BoardGoodsItemView item1;
    private BoardGoodsItemView item2;

    public BoardGoodsLinearLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initViews(context);
    }

    public BoardGoodsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BoardGoodsLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.board_goods_linearlayout, this, true);
        item1 = (BoardGoodsItemView)findViewById(R.id.item1);
        item2 = (BoardGoodsItemView)findViewById(R.id.item2);

    }

    /**
     * A null entry marks an empty slot, which happens for the right cell of the last row when the
     * entry count is odd. INVISIBLE keeps that slot's space, unlike GONE.
     */
    public void setData(GroupFeedItem feed1, GroupFeedItem feed2) {

        if(feed1 != null) {
            item1.setVisibility(VISIBLE);
            item1.setData(feed1);
        } else {
            item1.setVisibility(INVISIBLE);
        }

        if(feed2 != null) {
            item2.setVisibility(VISIBLE);
            item2.setData(feed2);
        } else {
            item2.setVisibility(INVISIBLE);
        }

    }
}
