/*
 * One recommendation tile. init inflates its layout, looks up the image, name, price and
 * empty-image views, hides the name, and makes the whole tile clickable. A click passes the stored
 * item id to an ItemSelectListener if one is set. Attaching to a window loads the main image of
 * goodsInfo into the image view.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.group_detail.GoodsItem;
import com.valnorix.higirl.widget.views.FixValueImageView;

public class ViewGoodInfoRecommendItem extends LinearLayout implements View.OnClickListener {
    /**
     * ViewGoodInfoRecommend implements this and passes the id on to its own listener.
     */
    public interface ItemSelectListener {
        public void onItemSelected(String item_id);
    }

    private GoodsItem.GoodsImageInfo goodsInfo;
    private FixValueImageView image;
    private TextView nameView;
    private TextView priceView;
    private ImageView emptyImage;
    private ItemSelectListener listener;
    private String itemId;

    public ViewGoodInfoRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_recommend_item, this);
        image = (FixValueImageView) findViewById(R.id.image);
        nameView = ((TextView) findViewById(R.id.name));
        priceView = ((TextView) findViewById(R.id.price));
        // The name is hidden from the start, leaving the image and the price visible.
        nameView.setVisibility(View.GONE);

        emptyImage = (ImageView) findViewById(R.id.empty_image);
        // The whole tile, not a single child view, is the click target.
        this.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads on every attach. Nothing is loaded while goodsInfo or its mainImage is unset.
        if (null != goodsInfo && null != goodsInfo.mainImage)
            HiGirl.getInstance().getImageWrapper()
                .displayImage(goodsInfo.mainImage.image_original, image);
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is ignored; itemId is passed as it stands, even when null.
        if (null != listener)
            listener.onItemSelected(itemId);
    }
}
