/*
 * A list row view that inflates its own layout, keeps four text views, and fills them from one
 * deposit record. The amount is shown with two decimals, gets a sign, and is colored by that sign.
 */
package com.valnorix.higirl.ui.income.deposits;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.FormatUtils;

import java.text.DecimalFormat;

public class ViewDepositItem extends LinearLayout {

    /**
     * The context is kept so that formatDeposit can read color resources.
     */
    private Context context;
    private TextView titleView;
    private TextView timeView;
    private TextView depositView;
    private TextView stateView;

    public ViewDepositItem(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ViewDepositItem(Context c, AttributeSet set) {
        super(c, set);
        this.context = c;
        initView(context);
    }

    /**
     * The layout is inflated with this view as its root, so its children are added to this
     * LinearLayout; the findViewById lookups only work after that.
     */
    private void initView(Context c) {
        this.context = c;
        LayoutInflater.from(c).inflate(R.layout.view_deposit_detail_item, this);

        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        depositView = (TextView) findViewById(R.id.deposit);
        stateView = (TextView) findViewById(R.id.state);
    }

    public void setData(DepositListResponse.DepositRecord data) {
        titleView.setText(data.operation);
        // ctime must hold a decimal integer; an empty, null or non-numeric value makes
        // Long.valueOf throw NumberFormatException, and nothing here catches it.
        timeView.setText(FormatUtils.formatTime(Long.valueOf(data.ctime)));
        // formatDeposit also sets the text color of depositView while it builds the text.
        depositView.setText(formatDeposit(data.amount));
        stateView.setText(data.status);
    }

    /**
     * Returns "无" for empty or unparsable input and leaves the current color in place in both
     * cases.
     */
    private String formatDeposit(String value) {
        if (TextUtils.isEmpty(value)) {
            return "无";
        }

        try {
            float amount = Float.parseFloat(value);
            DecimalFormat format = new DecimalFormat("#0.00");
            // Positive amounts get a "+" and green, while zero and negatives get red. For example
            // "12.5" gives "+12.50", "-3" gives "-3.00", and "0" gives "0.00" in red.
            if (amount > 0) {
                value = "+" + format.format(amount);
                depositView.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                value = "" + format.format(amount);
                depositView.setTextColor(context.getResources().getColor(R.color.common_red));
            }
            return value;
        } catch (NumberFormatException e) {
            return "无";
        }

    }
}
