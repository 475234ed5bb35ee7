/*
 * Displays one reported goods entry with an editable event price per SKU. The constructors inflate
 * the goods layout into this LinearLayout and cache its views. bindGoods then fills those views
 * from a ReportGoodsItem and rebuilds one child row per SKU. Every edit to a SKU price box is
 * passed to the OnSkuEditListener with the goods position given to bindGoods and the SKU's index
 * in the item's list. The listener field is read only when an edit happens, so
 * setOnSkuEditListener may be called before or after binding.
 */
package com.valnorix.higirl.ui.report_system.report_goods_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.squareup.picasso.ImageWrapper;

import java.util.List;

public class ViewReportGoodsSkuItem extends LinearLayout{

    /**
     * Kept for inflating the SKU child rows in bindGoods; initView uses its own local inflater.
     */
    private LayoutInflater inflater;
    private ImageView skuImage;
    private TextView skuBrand, skuPrice, skuName;
    private LinearLayout skuContainer;
    private OnSkuEditListener skuEditListener;

    public ViewReportGoodsSkuItem(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initView(context);
    }

    public ViewReportGoodsSkuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initView(context);
    }

    /**
     * Inflates the goods layout with this view as root, so its children become children of this
     * LinearLayout, then caches the views that bindGoods fills.
     */
    private void initView(Context context) {
        LayoutInflater infalter = LayoutInflater.from(context);
        infalter.inflate(R.layout.view_report_edit_good_list_item, this);

        skuImage = (ImageView)findViewById(R.id.sku_image);
        skuBrand = (TextView)findViewById(R.id.sku_brand);
        skuPrice = (TextView)findViewById(R.id.sku_price);
        skuName = (TextView)findViewById(R.id.sku_name);
        skuContainer = (LinearLayout)findViewById(R.id.skusContainer);
    }

    /**
     * A null item leaves the view showing whatever it showed before.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindGoods(final int position, ReportGoodsResponse.ReportGoodsItem item) {
        if (item != null) {
            // When mainImage is null the image view is not touched and keeps its earlier picture.
            if (item.mainImage != null) {
                ImageWrapper.with(getContext())
                        .load(item.mainImage.image_original)
                        .into(skuImage);
            }

            skuName.setText(item.goodsName);
            skuBrand.setText(item.brandName);
            // displayPrice is already text and only gets the yuan sign in front, e.g. "199.00"
            // shows as "￥199.00".
            skuPrice.setText("￥" + item.displayPrice);

            // Clearing first stops a rebound view from keeping the SKU rows of the item it showed
            // before.
            skuContainer.removeAllViews();
            List<ReportGoodsResponse.ReportGoodsSku> goodsSkuList = item.skus;
            for (int i = 0; i < goodsSkuList.size(); i++) {
                // Each row is inflated without a parent and added with addView at the end of the
                // pass, so rows appear in list order.
                View v = inflater.inflate(R.layout.view_report_edit_good_sku_item,  null);
                ((TextView)v.findViewById(R.id.sku_child_color)).setText("颜色：" + item.skus.get(i).colorName);
                ((TextView)v.findViewById(R.id.sku_child_size)).setText("尺寸：" + item.skus.get(i).sizeName);
                ((TextView)v.findViewById(R.id.sku_child_nowprice)).setText("价格：" + item.skus.get(i).finalPrice);

                // Final copy of the loop index for the watcher to capture; it names this row's
                // position in item.skus.
                final int skuIndex = i;
                final EditText eventPriceEdit = ((EditText)v.findViewById(R.id.et_event_price));
                // The box is prefilled before the watcher is attached, so this initial text does
                // not trigger onPriceChanged.
                eventPriceEdit.setText(item.skus.get(i).eventPrice);
                // 根据标记设置输入框背景
                LinearLayout container = (LinearLayout) v.findViewById(R.id.event_edit_container);
                if(item.skus.get(i).highlighted){
                    container.setBackgroundResource(R.drawable.edit_bg_red);
                }else{
                    container.setBackgroundResource(R.drawable.edit_bg);
                }
                // 设置输入监听
                eventPriceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Runs after every change, including each keystroke, and reports the whole
                    // current text rather than the change; e.g. typing "12" reports "1" and then
                    // "12", and clearing the box reports an empty string.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if(skuEditListener != null) {
                            skuEditListener.onPriceChanged(position, skuIndex, eventPriceEdit.getText().toString());
                        }
                    }
                });
                skuContainer.addView(v);
            }
        }
    }

    public void setOnSkuEditListener(OnSkuEditListener listener) {
        this.skuEditListener = listener;
    }

    /**
     * goodsPosition is the position given to bindGoods, skuIndex is the index in that item's skus
     * list, and newPrice is the raw box text, which may be empty.
     */
    public interface OnSkuEditListener {
        void onPriceChanged(int goodsPosition, int skuIndex, String newPrice);
    }

}
