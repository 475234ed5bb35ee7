/*
 * Shows one shipment's logistics: the send time, carrier or flight details, and one row per
 * tracking record, with fallback texts when there is no package. bindData stores the package and
 * order id and then fills the views. Tapping the send-time text opens ActivityUpdateExpress with
 * request code 10003, passing the package as JSON and the order id. The tap does nothing when the
 * package or order id is missing or the carrier is one specific name.
 */
package com.valnorix.higirl.ui.my_order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityUpdateExpress;
import com.valnorix.higirl.utils.CommonUtils;

public class ViewExpressInfo extends LinearLayout implements View.OnClickListener {
    private BaseActivity activity;

    private TextView expressTitle;
    private TextView expressCompany;
    private TextView expressNum;
    private TextView expressStartTime;
    private LinearLayout expressInfoLayout;

    private ExpressOrderInfo.LogisticsPackage logistics;
    private String orderId;

    public ViewExpressInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewExpressInfo(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be a BaseActivity. onClick starts the edit screen through it, and
        // tracking rows are built with it.
        activity = (BaseActivity) context;
        LayoutInflater.from(context).inflate(R.layout.layout_express_info_view, this);
        expressStartTime = (TextView) findViewById(R.id.express_start_time);
        expressCompany = (TextView) findViewById(R.id.express_company);
        expressNum = (TextView) findViewById(R.id.express_num);
        expressInfoLayout = (LinearLayout) findViewById(R.id.express_info);
        expressTitle = (TextView) findViewById(R.id.express_title);

        expressStartTime.setOnClickListener(this);
    }

    public void bindData(ExpressOrderInfo.LogisticsPackage lp, String title, String orderId) {
        this.logistics = lp;
        this.orderId = orderId;
        // With no package, placeholder texts are shown, the carrier line turns red, and the number
        // and tracking list are hidden. The title is still set.
        if (lp == null) {
            expressStartTime.setText("未获取到物流信息");
            expressCompany.setText("暂无物流信息");
            expressCompany.setTextColor(getResources().getColor(R.color.common_red));
            expressNum.setVisibility(GONE);
            expressInfoLayout.setVisibility(GONE);
            expressTitle.setText(title);
        } else {
            String time = "";
            // A non-empty sendTime must be a decimal long, because Long.valueOf throws
            // NumberFormatException otherwise. An empty sendTime leaves the label with no time.
            if (!TextUtils.isEmpty(lp.sendTime)) {
                time = CommonUtils.formatDateTimeShort(Long.valueOf(lp.sendTime));
            }
            expressStartTime.setText("发货时间：" + time);
            // Flight fields are used only when the carrier is empty and a flight number exists.
            // Otherwise the carrier and tracking number are shown, even if they are empty.
            if (TextUtils.isEmpty(lp.logisticsCompany) && !TextUtils.isEmpty(lp.flightNo)) {
                expressCompany.setText("航班号码：" + lp.flightNo);
                expressNum.setText("起飞时间：" + lp.flightDepDate);
            } else {
                expressCompany.setText("快递公司：" + lp.logisticsCompany);
                expressNum.setText("物流单号：" + lp.logisticsNumber);
            }
            // Reset to gray and VISIBLE because an earlier null bind may have turned these red and
            // GONE.
            expressCompany.setTextColor(getResources().getColor(R.color.text_gray_999999));
            expressNum.setVisibility(VISIBLE);
            expressInfoLayout.setVisibility(VISIBLE);
            expressTitle.setText(title);
            if (lp.expressInfo != null && lp.expressInfo.size() > 0) {
                // Each record becomes its own full-width row, appended in list order.
                for (ExpressOrderInfo.TrackingRecord tr : lp.expressInfo) {
                    ViewExpressInfoItem item = new ViewExpressInfoItem(activity);
                    item.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    item.setData(tr);
                    expressInfoLayout.addView(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Editing is offered only after a bind that had both a package and an order id, and never
        // for the one carrier name compared here.
        if (logistics != null && !TextUtils.isEmpty(orderId) && !"斑马物联网".equals(logistics.logisticsCompany)) {
            Intent intent = new Intent(activity, ActivityUpdateExpress.class);
            intent.putExtra("logistics", HiGirl.getInstance().getHelper().toJson(logistics));
            intent.putExtra("orderId", orderId);
            activity.startActivityForResult(intent, 10003);
        }
    }
}
