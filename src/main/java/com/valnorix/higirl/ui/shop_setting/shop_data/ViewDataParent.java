/*
 * Common base for the shop data cards: a LinearLayout with the three standard view constructors,
 * whose subclasses load and render their content once they are handed a config group through
 * setConfigModel.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnorix.higirl.background.model.settings.ShopDataConfigModel;

abstract public class ViewDataParent extends LinearLayout {
    public ViewDataParent(Context context) {
        super(context);
    }

    public ViewDataParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewDataParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    abstract public void setConfigModel(ShopDataConfigModel.DataItem configItem);
}
