/*
 * Lays out one order's income breakdown from a BillGetListModel.BillInfo: creation time, order id,
 * goods price, service fee, shipping, duty and total income, each amount normalised to two
 * decimals with a yuan sign by formatMoney. The total income value appears twice, once in the
 * header and once in the income row.
 */
package com.valnorix.higirl.ui.income;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.income.BillGetListModel;
import com.valnorix.higirl.utils.FormatUtils;

import java.text.DecimalFormat;

/**
 * view of an income order
 *
 */
public class ViewIncomeOrderItem extends LinearLayout {
    private TextView orderTotalTitleView;
    private TextView orderIdView;
    private TextView orderTotalView;
    private TextView servicesPriceView;
    private TextView transPriceView;
    private TextView dutyPriceView;
    private TextView totalIncomeView;
    private TextView orderTimeView;

    /**
     * Only the attribute-set constructor exists, so the view is created from a layout or with an
     * explicit AttributeSet.
     */
    public ViewIncomeOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.income_order_item, this);
        orderIdView = (TextView) findViewById(R.id.title_order_id);
        orderTotalTitleView = (TextView) findViewById(R.id.title_order_total);
        orderTotalView = (TextView) findViewById(R.id.order_total);
        servicesPriceView = (TextView) findViewById(R.id.order_services_price);
        transPriceView = (TextView) findViewById(R.id.order_trans_price);
        dutyPriceView = (TextView) findViewById(R.id.order_guanshui_price);
        totalIncomeView = (TextView) findViewById(R.id.total_income);
        orderTimeView = (TextView) findViewById(R.id.order_time);

    }

    /**
     * Each labelled row is built by FormatUtils.formatLabelValue from a fixed Chinese label and
     * the formatted amount.
     */
    public void setData(BillGetListModel.BillInfo order) {
        orderTimeView.setText(FormatUtils.formatDateTime(order.order_ctime));
        orderIdView.setText(order.order_id);
        orderTotalTitleView.setText(getResources().getString(R.string.rmb)
                + formatMoney(order.total_incomming));
        orderTotalView.setText(FormatUtils.formatLabelValue("商品总价",
                formatMoney(order.incomming)));
        servicesPriceView.setText(FormatUtils.formatLabelValue("服务费",
                formatMoney(order.commision)));
        transPriceView.setText(FormatUtils.formatLabelValue("运费",
                formatMoney(order.shipping_incomming)));
        dutyPriceView.setText(FormatUtils.formatLabelValue("关税", formatMoney(order.duty)));
        totalIncomeView.setText(getResources().getString(R.string.income)
                + formatMoney(order.total_incomming));
    }

    /**
     * Empty input gives "￥无"; otherwise the text is parsed as a float and printed with pattern
     * #0.00, so "12.5" becomes "￥12.50" and "3" becomes "￥3.00". Text that does not parse, such as
     * "abc", also ends up as "￥无".
     */
    private String formatMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return "￥无";
        }
        String result = "无";
        try {
            float numMoney = Float.parseFloat(money);
            DecimalFormat df = new DecimalFormat("#0.00");
            result = df.format(numMoney) + "";

        } catch (NumberFormatException e) {
            result = "无";
        }
        return "￥" + result;
    }

}
