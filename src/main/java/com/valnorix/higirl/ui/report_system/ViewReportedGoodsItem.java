/*
 * A grid cell for one submitted good. setData shows the good's main image and name, the reported
 * price next to the sku price in a DiscardTextView, and a status badge chosen from the status
 * code. ActivityReportEventDetail's GoodsAdapter creates and reuses these cells, calling setData
 * for each position.
 */
package com.valnorix.higirl.ui.report_system;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.widget.views.DiscardTextView;

public class ViewReportedGoodsItem extends LinearLayout {

    private ReportEventResponse.ReportedGoods goodsData;

    private ImageView goodImage;
    private ImageView checkStatus;
    private TextView goodsName;
    private TextView newPrice;
    private DiscardTextView oldPrice;

    public ViewReportedGoodsItem(Context context) {
        super(context);
        initViews(context);
    }

    public ViewReportedGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with this as parent, so the child views exist before the findViewById calls.
        LayoutInflater.from(context).inflate(R.layout.view_reported_goods_item, this);
        goodImage = (ImageView) findViewById(R.id.goodImage);
        checkStatus = (ImageView) findViewById(R.id.goodCheckStatus);
        goodsName = (TextView) findViewById(R.id.goodsName);
        newPrice = (TextView) findViewById(R.id.newPrice);
        oldPrice = (DiscardTextView) findViewById(R.id.oldPrice);
    }

    public void setData(ReportEventResponse.ReportedGoods goodsData) {
        this.goodsData = goodsData;
        // goodsData.mainImage may be null; the cell then shows no image.
        if (goodsData.mainImage != null) {
            HiGirl.getInstance().getImageWrapper().displayImage(goodsData.mainImage.imageUrl, goodImage, ImageOptions.GOODS_IMAGE_OPTIONS);
        } else {
            // Clearing the drawable keeps a reused cell from showing the previous good's picture.
            goodImage.setImageDrawable(null);
        }
        goodsName.setText(goodsData.goodsName);
        // Both prices are server strings shown with a currency sign in front; for example, "59"
        // becomes ￥59.
        newPrice.setText("￥" + goodsData.reportPrice);
        oldPrice.setText("￥" + goodsData.finalPrice);
        // Status "0" picks reported_good_check_pending, "1" reported_good_pass, "-2"
        // reported_good_nopass (the code the detail screen counts as not passed) and "-1"
        // reported_good_cancel. An empty or other status leaves the badge background unchanged.
        if (!TextUtils.isEmpty(goodsData.status)) {
            if ("0".equals(goodsData.status)) {
                checkStatus.setBackgroundResource(R.drawable.reported_good_check_pending);
            } else if ("1".equals(goodsData.status)) {
                checkStatus.setBackgroundResource(R.drawable.reported_good_pass);
            } else if ("-2".equals(goodsData.status)) {
                checkStatus.setBackgroundResource(R.drawable.reported_good_nopass);
            } else if ("-1".equals(goodsData.status)) {
                checkStatus.setBackgroundResource(R.drawable.reported_good_cancel);
            }
        }
    }
}
