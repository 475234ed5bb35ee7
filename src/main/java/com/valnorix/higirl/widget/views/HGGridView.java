/*
 * Replaces the height spec with a very large AT_MOST bound, so GridView measures every row and
 * reports their total height instead of the height a ScrollView offers.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that is as tall as all its rows, for use inside a ScrollView: it never scrolls itself.
 */
public class HGGridView extends GridView {

    public HGGridView(Context context) {
        super(context);
    }

    public HGGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HGGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because a measure spec keeps its mode in the top two bits; a larger
        // size would spill into them.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
