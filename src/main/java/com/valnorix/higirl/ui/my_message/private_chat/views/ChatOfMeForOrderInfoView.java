/*
 * Shows an order summary (image, number, item count, status and order time) as an outgoing chat
 * item and opens the order detail screen when it is tapped. initView inflates the layout and
 * attaches one click listener. setChatMessage stores the message and fills the fields, with
 * placeholder texts for a missing time or order number and empty text for a missing count or
 * status. The click handler reads the stored message, so it acts on the most recently bound one.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.squareup.picasso.ImageWrapperUtils;

public class ChatOfMeForOrderInfoView extends FrameLayout {

    private TextView orderNumber;
    private ImageView mainImage;
    private TextView orderCount;
    private TextView orderStatus;
    private TextView orderTime;
    private ChatMessage message;
    private Activity activity;

    public ChatOfMeForOrderInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ChatOfMeForOrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatOfMeForOrderInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The cast throws ClassCastException if the context is not an Activity; the activity is
        // needed to start the detail screen.
        activity = (Activity) context;
        View layout = LayoutInflater.from(context).inflate(R.layout.view_chat_send_msg_for_orderinfo, this, true);
        mainImage = (ImageView) layout.findViewById(R.id.mainImage);
        orderNumber = (TextView) layout.findViewById(R.id.orderNumber);
        orderCount = (TextView) layout.findViewById(R.id.chatOrderCount);
        orderStatus = (TextView) layout.findViewById(R.id.orderStatus);
        orderTime = (TextView) layout.findViewById(R.id.orderTime);
        // With an order id present, the detail screen opens for that id; otherwise a short toast
        // appears and nothing opens.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(message.orderId)) {
                    OrderDetailActivity.start(activity, message.orderId);
                } else {
                    AppToast.showShortToast("该订单不存在~");
                }
            }
        });
    }

    // 显示订单信息
    public void setChatMessage(ChatMessage message) {
        // A null message is ignored, so the previous content and click target stay.
        if (message != null) {
            this.message = message;
            // A missing order time shows a fixed placeholder; otherwise the raw value is
            // reformatted by FormatUtils.formatOrderTime.
            if (TextUtils.isEmpty(message.orderTime)) {
                orderTime.setText("暂无订单时间");
            } else {
                orderTime.setText(FormatUtils.formatOrderTime(message.orderTime));
            }
            // 显示图片
            String img = this.message.orderImageUrl;
            ImageWrapperUtils.getInstance().displayImage(img, mainImage, ImageOptions.picture);
            // 显示订单编号
            if (!TextUtils.isEmpty(this.message.orderId)) {
                orderNumber.setText(this.message.orderId);
            } else {
                orderNumber.setText("暂无订单号");
            }
            // 显示订单数量
            if (!TextUtils.isEmpty(this.message.quantity)) {
                orderCount.setText(message.quantity);
            } else {
                orderCount.setText("");
            }
            // 显示订单状态
            if (!TextUtils.isEmpty(this.message.orderStatus)) {
                orderStatus.setText(message.orderStatus);
            } else {
                orderStatus.setText("");
            }
        }
    }

}
