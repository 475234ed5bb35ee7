/*
 * Shows a parent property row as its name, with the bean's showText added in parentheses when
 * present; the arrow view is looked up but never changed here.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.valnorix.higirl.R;

/**
 * @description Super property view
 *
 */
public class SuperPropertyItemView extends BaseItemView {

    private TextView nameView;
    private TextView arrowView;
    private PropertyBean bean = null;

    public SuperPropertyItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_property_super_list_item_view;
    }

    @Override
    protected void getWidgets() {
        nameView = (TextView) findViewById(R.id.fragment_property_super_list_item_name);
        arrowView = (TextView) findViewById(R.id.fragment_property_super_list_item_arrow);
    }

    @Override
    public void setData(final Object data) {
        bean = (PropertyBean) data;
        if (null != bean) {
            // For example, name Color with showText Red gives Color(Red); a null or empty
            // showText, as left by a delete in PropertyItemView, shows just the name.
            if (!TextUtils.isEmpty(bean.showText)) {
                bindText(nameView, bean.name + "(" + bean.showText + ")", null);
            } else {
                bindText(nameView, bean.name, null);
            }
        }
    }
}
