/*
 * Shows one property row whose look depends on the bean's type: type 1 shows a delete control only
 * while the bean is chosen, type 2 shows a checkbox, and type 3 shows an arrow. getWidgets looks
 * up the child views and registers this view as the listener for the checkbox and the delete
 * control. setData then stores the bean and sets visibility and name color. Checkbox changes and
 * delete clicks go to the PropertyItemListener given at construction, and deleting a chosen type-1
 * bean also clears its chosen state and showText before the listener is told.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnorix.higirl.R;

/**
 * @description property的view类  三种类型 checkbox type=2 ;  单选框 type=1; 箭头 type=3
 *
 */
public class PropertyItemView extends BaseItemView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The bean from the last setData call; the event handlers read and change it, and the checkbox
     * handler ignores events while it is null.
     */
    private PropertyBean bean = null;
    private TextView nameView;
    private CheckBox checkBox;
    private TextView arrowView;
    private TextView deleteView;

    /**
     * May be null; both callbacks check it before forwarding.
     */
    private PropertyItemListener listener = null;

    public PropertyItemView(Context context, PropertyItemListener l) {
        super(context);
        listener = l;
    }

    public interface PropertyItemListener {
        void onDeleteClick(PropertyBean bean);
        void onBoxChecked(CompoundButton buttonView, boolean isChecked, PropertyBean bean);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_property_list_item_view;
    }

    @Override
    protected void getWidgets() {
        nameView = (TextView) findViewById(R.id.fragment_property_list_item_name);
        checkBox = (CheckBox) findViewById(R.id.fragment_property_list_item_cb);
        arrowView = (TextView) findViewById(R.id.fragment_property_list_item_arrow);
        deleteView = (TextView) findViewById(R.id.fragment_property_list_item_onemode_delete);

        checkBox.setOnCheckedChangeListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void setData(final Object data) {
        bean = (PropertyBean) data;
        if (null != bean) {
            bindText(nameView, bean.name, null);

            // Any other type value leaves the three controls and the text color as they were.
            switch (bean.type) {
                case 1:
                    checkBox.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    if (bean.isChosen()) {
                        deleteView.setVisibility(View.VISIBLE);
                        nameView.setTextColor(context.getResources().getColor(R.color.common_red));
                    } else {
                        deleteView.setVisibility(View.GONE);
                        nameView.setTextColor(context.getResources().getColor(R.color.text_gray_656074));
                    }
                    break;
                case 2:
                    checkBox.setVisibility(View.VISIBLE);
                    // setChecked fires onCheckedChanged when the state actually changes, so
                    // binding a bean can report its stored selection to the listener as if the
                    // user had toggled it; bean is already updated at this point.
                    checkBox.setChecked(bean.isCheckBoxSelected());
                    arrowView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    nameView.setTextColor(context.getResources().getColor(R.color.text_gray_656074));

                    break;
                case 3:
                    checkBox.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    nameView.setTextColor(context.getResources().getColor(R.color.text_gray_656074));
                    break;

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check limits the callback to this row's own checkbox.
        if (null != bean && R.id.fragment_property_list_item_cb == buttonView.getId()) {
            if (null != listener) {
                listener.onBoxChecked(buttonView, isChecked, bean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_property_list_item_onemode_delete:
                // Only a chosen type-1 bean can be cleared. The bean is changed in place and the
                // view is restyled directly, so no further setData call is needed.
                if (1 == bean.type && bean.isChosen()) {
                    bean.chosen = 0;
                    bean.showText = null;
                    deleteView.setVisibility(View.GONE);
                    nameView.setTextColor(context.getResources().getColor(R.color.text_gray_656074));
                    if (null != listener) {
                        listener.onDeleteClick(bean);
                    }
                }
                break;
        }
    }
}
