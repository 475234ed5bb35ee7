/*
 * Renders one income record row: title, reference number, time, signed amount, status and an
 * optional month heading, plus a second block for a record merged in as parentRecord that shows
 * its amount and the signed total of both. setData must run before clicks or the merged block,
 * because both read the bill field it stores. A tap opens the order detail for type "10" records
 * and the generic bill detail for every other type.
 */
package com.valnorix.higirl.ui.income;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.utils.FormatUtils;

import java.math.BigDecimal;

/**
 * bill list item view
 *
 */
public class ViewBillItemView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView tradeNoView;
    private TextView timeView;
    private TextView depositView;
    private TextView stateView;

    private View commissionLayout;
    private View totalLayout;
    private TextView commissionTitleView;
    private TextView commissionView;
    private TextView totalView;

    private TextView dateView;
    private View lineView;

    /**
     * Record bound by the last setData; the adapter reuses rows, so this changes each time the row
     * is rebound.
     */
    private TradeListResponse.TradeRecord bill;

    private Context mContext;

    public ViewBillItemView(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public ViewBillItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_bill_list_item, this);
        titleView = (TextView) findViewById(R.id.title);
        tradeNoView = (TextView) findViewById(R.id.trade_no);
        timeView = (TextView) findViewById(R.id.time);
        depositView = (TextView) findViewById(R.id.deposit);
        stateView = (TextView) findViewById(R.id.state);
        commissionLayout = findViewById(R.id.layout_commission);
        totalLayout = findViewById(R.id.layout_total);
        commissionTitleView = (TextView) findViewById(R.id.tv_commission_title);
        commissionView = (TextView) findViewById(R.id.tv_commission);
        totalView = (TextView) findViewById(R.id.tv_total);
        dateView = (TextView) findViewById(R.id.tvDate);
        lineView = findViewById(R.id.linenofillparent);

    }

    public void setData(TradeListResponse.TradeRecord bill) {
        this.bill = bill;
        titleView.setText(bill.busiTypeDesc);
        tradeNoView.setText(bill.refBusId);
        timeView.setText(FormatUtils.formatTime(bill.tradeDate));
        setAmountText(bill.tradeDir, bill.tradeAmount, depositView);
        stateView.setText(bill.tradeStatusDesc);
        // The month heading shows only on a row that appendBills flagged as the first of its
        // month; other rows hide it, which also clears a heading left over from a reused row.
        if (bill.selected) {
            dateView.setText(bill.displayText);
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        // The handler reads the bill field, so a reused row opens the record it currently shows.
        this.setOnClickListener(this);

        // 显示合并进来的子账单
        setCommissionData(bill.parentRecord);
    }

    /**
     * Both amounts must be numeric strings, since BigDecimal rejects empty text. The sum takes
     * each amount with its tradeDir sign and shows the sign of the result: ＋10.50 and －1.20 give
     * ＋9.30.
     */
    public void setCommissionData(TradeListResponse.TradeRecord commissionBill) {
        if (commissionBill != null) {
            totalLayout.setVisibility(View.VISIBLE);
            commissionLayout.setVisibility(View.VISIBLE);

            commissionTitleView.setText(commissionBill.busiTypeDesc);
            setAmountText(commissionBill.tradeDir, commissionBill.tradeAmount, commissionView);
            // Uses the bill stored by setData, so this works only after that field is assigned.
            BigDecimal total = signedAmount(bill).add(signedAmount(commissionBill));
            totalView.setText((total.signum() < 0 ? "－" : "＋") + total.abs().toString());
        } else {
            totalLayout.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Direction "1" is money out, so its amount counts negative; any other direction counts
     * positive.
     */
    private BigDecimal signedAmount(TradeListResponse.TradeRecord record) {
        BigDecimal amount = new BigDecimal(record.tradeAmount);
        return "1".equals(record.tradeDir) ? amount.negate() : amount;
    }

    /**
     * Inverse mapping: an expanded row, the last of its month, hides the line; other rows show it.
     */
    public void setLineVisible(boolean isExpanded) {
        if (isExpanded) {
            lineView.setVisibility(GONE);

        } else {
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * Direction "1" shows a red minus sign and "2" a green plus; any other direction leaves the
     * text empty, and an empty amount shows "无" without touching the color.
     */
    private void setAmountText(String amountDir, String tradeAmount, TextView amountTv) {
        if (TextUtils.isEmpty(tradeAmount)) {
            amountTv.setText("无");
        } else {
            String text = "";
            if ("1".equals(amountDir)) {
                text = "－" + tradeAmount;
                amountTv.setTextColor(mContext.getResources().getColor(R.color.common_red));
            } else if ("2".equals(amountDir)) {
                text = "＋" + tradeAmount;
                amountTv.setTextColor(mContext.getResources().getColor(R.color.green));
            }
            amountTv.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The Context is cast to Activity, so the view has to be created with an Activity, as
        // BillAdapter does.
        if ("10".equals(bill.busiType)) {
            OrderDetailActivity.start((Activity) mContext, bill.refBusId);
        } else {
            ActivityBillDetail.start((Activity) mContext, HiGirl.getInstance().getHelper().toDetailString(bill));
        }
    }
}
