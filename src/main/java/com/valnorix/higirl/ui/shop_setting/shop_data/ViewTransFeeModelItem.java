/*
 * Row view for one shipping fee template; it shows the title, the date part of the update time,
 * the shipping and arrival times, and the first and additional quantity with their prices. setData
 * fills the text views found once in initView, and writes each field only when its source text is
 * non-empty, so a reused row keeps older text for missing fields. Prices lose trailing decimal
 * zeros, long numbers switch both texts of a pair to another style, and the type chooses the unit
 * labels.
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
import com.valnorix.higirl.background.model.settings.TransportListModel;

public class ViewTransFeeModelItem extends LinearLayout {

    private Context context;

    private TextView modelName;
    private TextView modelTime;
    private TextView modelTransDesc;
    private TextView firstFee;
    private TextView firstNum;
    private TextView firstNumText;
    private TextView otherFee;
    private TextView otherNum;
    private TextView otherNumText;

    public ViewTransFeeModelItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewTransFeeModelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTransFeeModelItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is attached to this view, so the returned view is this row and the lookups search
     * its inflated children.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_trans_fee_model_item, this, true);

        modelName = (TextView) view.findViewById(R.id.model_name);
        modelTime = (TextView) view.findViewById(R.id.model_time);
        modelTransDesc = (TextView) view.findViewById(R.id.model_trans_desc);

        firstFee = (TextView) view.findViewById(R.id.first_fee);
        firstNum = (TextView) view.findViewById(R.id.first_num);
        firstNumText = (TextView) view.findViewById(R.id.first_num_text);

        otherNum = (TextView) view.findViewById(R.id.other_num);
        otherNumText = (TextView) view.findViewById(R.id.other_num_text);
        otherFee = (TextView) view.findViewById(R.id.other_fee);
    }

    public void setData(TransportListModel.Items data) {
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.transport_title)) {
            modelName.setText(data.transport_title);
        }

        if (!TextUtils.isEmpty(data.update_time)) {
            // Keeps only the text before the first space, so a value holding a date and a time
            // shows just the date part.
            String[] dateStrs = data.update_time.split(" ");

            if (dateStrs != null && dateStrs.length > 0) {
                modelTime.setText(dateStrs[0]);
            }
        }

        // Both times are needed; if either is empty, the delivery line is not written.
        if (!TextUtils.isEmpty(data.post_data) && !TextUtils.isEmpty(data.arrive_date)) {
            modelTransDesc.setText("配送时效: " + data.post_data + "发货/" + data.arrive_date + "收货");
        }

        String firstN = data.snum;
        String firstP = trimTrailingZeros(data.sprice);

        String otherN = data.xnum;
        String otherP = trimTrailingZeros(data.xprice);

        // 数字过长时使用较小字号
        if (!TextUtils.isEmpty(firstN) && !TextUtils.isEmpty(firstP)) {
            firstNum.setText(firstN);
            firstFee.setText(firstP);

            // A quantity of 3 or more characters, or a trimmed price of 4 or more, picks
            // style_185: quantity "1" with price "12.5" does, and quantity "1" with price "8" does
            // not. Both views of the pair get a style either way, so a reused row is restyled
            // correctly.
            if (isLengthAtLeast(firstN, 3) || isLengthAtLeast(firstP, 4)) {
                firstNum.setTextAppearance(context, R.style.style_185);
                firstFee.setTextAppearance(context, R.style.style_185);
            }else{

                firstNum.setTextAppearance(context, R.style.style_26);
                firstFee.setTextAppearance(context, R.style.style_26);
            }
        }

        if (!TextUtils.isEmpty(otherN) && !TextUtils.isEmpty(otherP)) {
            otherNum.setText(otherN);
            otherFee.setText(otherP);

            if (isLengthAtLeast(otherN, 3) || isLengthAtLeast(otherP, 4)) {
                otherNum.setTextAppearance(context, R.style.style_185);
                otherFee.setTextAppearance(context, R.style.style_185);
            }else{

                otherNum.setTextAppearance(context, R.style.style_26);
                otherFee.setTextAppearance(context, R.style.style_26);
            }
        }

        // Type "1" uses piece-count labels, "2" uses kilogram labels and "3" uses pound labels;
        // any other value leaves the labels unchanged.
        if (!TextUtils.isEmpty(data.type)) {
            if ("1".equals(data.type)) {
                firstNumText.setText("首件数");
                otherNumText.setText("续件数");
            } else if ("2".equals(data.type)) {
                firstNumText.setText("首KG");
                otherNumText.setText("续KG");
            } else if ("3".equals(data.type)) {
                firstNumText.setText("首磅");
                otherNumText.setText("续磅");
            }
        }
    }

    /**
     * A null or empty string counts as too short.
     */
    private boolean isLengthAtLeast(String str, int num) {
        return !TextUtils.isEmpty(str) && str.length() >= num;
    }

    /**
     * Only strings with a dot after the first character are trimmed: "12.50" becomes "12.5",
     * "10.00" becomes "10." and then "10", while "100" and ".50" stay unchanged.
     */
    private String trimTrailingZeros(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.indexOf(".") > 0) {
                // Although the quantifier is reluctant, the end anchor makes the match cover the
                // whole run of trailing zeros.
                s = s.replaceAll("0+?$", "");//去掉多余的0
                s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }
        return s;
    }
}
