/*
 * A list row for one goods item. It inflates its layout into itself, shows the image, title, brand
 * and price of the bound item, and reports taps on its checkbox to an OnItemCheckListener with the
 * box and the current goods field. For that reason setData has to run before a tap is reported.
 * Items whose haveBeenFlag is above zero show a label where the checkbox would be, so they cannot
 * be ticked.
 */
package com.valnorix.higirl.ui.report_system.report_goods_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewReportGoodsItem extends LinearLayout implements OnClickListener {
    private OnItemCheckListener listener;
    private ReportGoodsResponse.ReportGoodsItem goods;
    // 选中和未选中的状态
    private CheckBox selectBox;
    private ImageView skuImage;
    //已提报标签
    private TextView hasBeenLabel;
    // 品牌名
    private TextView brandView;
    // 价格
    private TextView priceView;
    // 标题
    private TextView titleView;


    public ViewReportGoodsItem(Context context) {
        super(context);
        init(context);
    }

    public ViewReportGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this setup; the checkbox is the only part wired for clicks here.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_report_good_list_item_view, this);
        selectBox = ((CheckBox) findViewById(R.id.selectImage));
        selectBox.setOnClickListener(this);
        hasBeenLabel = ((TextView) findViewById(R.id.hasBeen));

        skuImage = ((ImageView) findViewById(R.id.sku_image));
        brandView = ((TextView) findViewById(R.id.sku_brand));
        priceView = ((TextView) findViewById(R.id.sku_price));
        titleView = ((TextView) findViewById(R.id.sku_name));
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Every shown field and both visibilities are reset on each call, so a recycled row keeps
     * nothing from its previous item.
     */
    public void setData(final ReportGoodsResponse.ReportGoodsItem goods) {
        this.goods = goods;
        // goods.mainImage may be null; the row then shows no image.
        if (goods.mainImage != null) {
            HiGirl.getInstance().getImageWrapper().displayImage(goods.mainImage.image_original, skuImage, ImageOptions.defaultOptions);
        } else {
            skuImage.setImageDrawable(null);
        }
        titleView.setText(goods.goodsName);
        brandView.setText(goods.brandName);
        // The price text is a yuan sign followed by displayPrice, unformatted.
        priceView.setText("￥" + goods.displayPrice);
        if (goods.haveBeenFlag > 0) {  //已提报
            hasBeenLabel.setVisibility(VISIBLE);
            selectBox.setVisibility(GONE);
        } else {
            hasBeenLabel.setVisibility(GONE);
            selectBox.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes the tick without reaching the listener, since only a click calls onClick.
     */
    public void setSelectFlag(boolean selectFlag) {
        selectBox.setChecked(selectFlag);
    }

    public interface OnItemCheckListener {
        void onCheckChanged(CheckBox v, ReportGoodsResponse.ReportGoodsItem goods);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles before its click listener runs, so the listener reads the new checked
        // state.
        if (listener != null) {
            listener.onCheckChanged(selectBox, goods);
        }
    }
}
