/*
 * A clickable row that shows one metric's name and two values, yestoday and alldatas, formatted as
 * a percent when the item's type is "1" and as a plain number otherwise. Every constructor
 * inflates the row layout into this view and finds its children. A click reports the row and its
 * item to the listener and turns the header red, and setChecked lets the owner mark or clear a
 * row.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.settings.ShopDataListModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ViewDataAttributeItem extends LinearLayout implements View.OnClickListener{
    /** Environment */
    private Context context;

    /** Data */
    private ShopDataListModel.ZhiBiaoItem zhiBiaoItem;

    /** Widget */
    private TextView nameView;
    private TextView lastDayView;
    private TextView thirtyView;
    private View header;

    /** Listener */
    private OnSelfClickListener selfClickListener;


    public ViewDataAttributeItem(final Context context) {
        super(context);
        initView(context);
    }

    public ViewDataAttributeItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewDataAttributeItem(final Context context, final AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_data_attribute_item, this, true);
        header = findViewById(R.id.header);
        nameView = (TextView) findViewById(R.id.name);
        lastDayView = (TextView) findViewById(R.id.last_day_view);
        thirtyView = (TextView) findViewById(R.id.thirty_view);
        this.setOnClickListener(this);
    }

    public void setData(ShopDataListModel.ZhiBiaoItem zhiBiaoItem) {
        this.zhiBiaoItem = zhiBiaoItem;
        nameView.setText(zhiBiaoItem.name);
        String type = this.zhiBiaoItem.type;
        // Type "1" marks a fraction: formatPercent scales it by 100 and a percent sign is
        // appended.
        if(!TextUtils.isEmpty(type) && "1".equals(type)) {
            lastDayView.setText(formatPercent(zhiBiaoItem.yestoday)+"%");
            thirtyView.setText(formatPercent(zhiBiaoItem.alldatas)+"%");
        } else {
            lastDayView.setText(formatValue(zhiBiaoItem.yestoday));
            thirtyView.setText(""+formatValue(zhiBiaoItem.alldatas));
        }
    }

    public void setOnSelfClickListener(OnSelfClickListener listener) {
        this.selfClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(selfClickListener != null) {
            selfClickListener.onItemClick(ViewDataAttributeItem.this, zhiBiaoItem);
        }
        // The header turns red even when no listener is set; clearing other rows is left to the
        // owner through setChecked(false).
        header.setBackgroundColor(getResources().getColor(R.color.common_red));
    }

    public void setChecked(boolean checked) {
        if (checked) {
            header.setBackgroundColor(getResources().getColor(R.color.common_red));
        } else {
            header.setBackgroundColor(getResources().getColor(R.color.text_header));
        }
    }
    public interface OnSelfClickListener {
        void onItemClick(ViewDataAttributeItem item, ShopDataListModel.ZhiBiaoItem zhiBiaoItem);
    }

    private String formatPercent(String valueStr){

        // Rounds the fraction to two decimals half-up before multiplying by 100, so the result is
        // a whole percent: 0.1234 gives 0.12, then "12". Null or non-numeric input throws. The
        // "0.##" pattern trims the float noise left by the multiplication.
        double value = Double.parseDouble(valueStr);
        BigDecimal bg = new BigDecimal(value);
        float f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()*100;

        DecimalFormat df = new DecimalFormat("0.##");

        return df.format(f1);
    }

    private String formatValue(String valueStr){

        // Rounds to two decimals half-up and drops trailing zeros: 3.456 gives "3.46", 12.50 gives
        // "12.5" and 7.0 gives "7", while zero returns "0" directly. Null or non-numeric input
        // throws.
        double value = Double.parseDouble(valueStr);
        BigDecimal bg = new BigDecimal(value);
        double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        DecimalFormat df = new DecimalFormat("0.##");

        int f3 = 0;
        if(f1 == 0) {
            return "0";
        }

        if((f1-(f3 = (int)f1)) == 0) {
            return df.format(f1);
        } else {
            return df.format(f1);
        }
    }

}
