/*
 * Shows one fixed property value as a selectable cell: its name, and a colour swatch when the
 * value carries a colour. setData binds a PropertyValue and keeps it in itemData, and setChoose
 * switches between the checked and unchecked look.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.choose_view.model.PropertyValue;

public class PickerItemView extends FrameLayout {
    private RelativeLayout container;
    private TextView descText;
    private View colorView;

    public PropertyValue itemData;

    public PickerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PickerItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.picker_item_view, this, true);

        container = (RelativeLayout) findViewById(R.id.container);
        descText = (TextView) findViewById(R.id.desc);
        colorView = findViewById(R.id.colorView);
    }

    /**
     * A null value is stored but leaves the views as they are, and an empty name keeps whatever
     * text was shown before.
     */
    public void setData(PropertyValue data) {
        this.itemData = data;

        if (data != null) {
            if (data.extend != null && !TextUtils.isEmpty(data.extend.color)) {

                // Only colours starting with "#" are shown; Color.parseColor throws
                // IllegalArgumentException if the rest is not a valid colour.
                if (data.extend.color.startsWith("#")) {
                    colorView.setVisibility(VISIBLE);
                    colorView.setBackgroundColor(Color.parseColor(data.extend.color));
                } else {
                    colorView.setVisibility(GONE);
                }
            } else {
                colorView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.name)) {
                descText.setText(data.name);
            }
        }
    }

    /**
     * Only changes the background and text colour; the checked state itself is tracked by the
     * picker, not here.
     */
    public void setChoose(boolean isChoose) {
        if (isChoose) {
            container.setBackgroundResource(R.drawable.picker_item_view_white_bg_red_stroken);
            descText.setTextColor(Color.parseColor("#ff7d7d"));
        } else {
            container.setBackgroundResource(R.drawable.picker_item_view_white_bg_gray_stroken);
            descText.setTextColor(Color.parseColor("#656273"));
        }
    }
}
