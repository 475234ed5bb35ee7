/*
 * Draws one row of the goods picker: picture, name, brand, price and a selection checkbox. The
 * adapter binds a GoodItem with setData, sets the check state with setSelectFlag and registers a
 * listener. A click on the checkbox reports the bound item to that listener, which decides whether
 * the item counts as selected.
 */
package com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewMineGoodsItem extends LinearLayout implements View.OnClickListener {


    private ImageView imageView;
    private TextView nameView;
    private TextView brandView;
    private TextView priceView;
    private CheckBox checkBox;

    public ViewMineGoodsItem(Context context) {
        super(context);

        initViews(context);
    }

    public ViewMineGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Inflates the row layout into this view. Only the checkbox listens for clicks, so tapping
     * elsewhere on the row selects nothing.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mine_good_list_item_view, this);

        checkBox = (CheckBox) findViewById(R.id.selectImage);
        checkBox.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.sku_image);
        brandView = (TextView) findViewById(R.id.sku_brand);
        priceView = (TextView) findViewById(R.id.sku_price);
        nameView = (TextView) findViewById(R.id.sku_name);
    }

    private GoodItem goodItem;
    private OnItemSelectListener listener;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Passes on the item bound most recently. If setData has not yet been called, it passes null.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemSelect(goodItem);
        }
    }

    /**
     * Dereferences goodItem.mainImage, so every bound item needs a non-null main image. The price
     * is shown as the currency sign followed by the raw string, so "199" appears as ￥199.
     */
    public void setData(GoodItem goodItem) {
        this.goodItem = goodItem;
        HiGirl.getInstance().getImageWrapper().displayImage(
                goodItem.mainImage.image_original, imageView,
                ImageOptions.defaultOptions);
        nameView.setText(goodItem.goodsName);
        brandView.setText(goodItem.brandName);
        priceView.setText("￥" + goodItem.finalPrice);
    }

    /**
     * Sets the check state without sending a click, so calling it does not reach the listener.
     */
    public void setSelectFlag(boolean select) {
        checkBox.setChecked(select);
    }

    public interface OnItemSelectListener {
        void onItemSelect(GoodItem goodItem);
    }
}
