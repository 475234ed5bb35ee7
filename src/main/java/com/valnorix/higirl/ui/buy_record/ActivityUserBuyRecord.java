/*
 * Shows one user's orders: open stores the user id, name and tag in static fields and starts the
 * activity, which then titles the page with the name and has the embedded order list filter by the
 * tag and id and load its first page. The statics are shared by every instance, so the values from
 * the latest open call are the ones read.
 */
package com.valnorix.higirl.ui.buy_record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.ViewOrderList;

/**
 * 用户的购买记录
 */
public class ActivityUserBuyRecord extends BaseActivity {

    private static String userId = "";
    private static String userName = "";
    private static String userTag = "";

    private ViewOrderList orderList;

    public static void open(Activity activity, String userId, String userName, String userTag) {
        ActivityUserBuyRecord.userId = userId;
        ActivityUserBuyRecord.userName = userName;
        ActivityUserBuyRecord.userTag = userTag;

        activity.startActivity(new Intent(activity, ActivityUserBuyRecord.class));
    }


    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText(userName + "的订单");
        findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderList = (ViewOrderList) findViewById(R.id.order_list);
        orderList.setFilter(101, userTag, userId);
        orderList.loadFirstPage();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so its views already exist for any setup the
        // base class runs there.
        setContentView(R.layout.activity_user_buy_record);
        super.onCreate(savedInstanceState);
    }
}
