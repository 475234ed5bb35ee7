/*
 * LinearLayout built from XML attributes that only stores its Context; it adds no children or
 * behavior of its own.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewPeopleLove extends LinearLayout {
    private Context context;


    public ViewPeopleLove(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


}
