/*
 * Opens the private chat screen for an order and puts an order card message (type 9) in the
 * pending messages. start keeps the order in a static field, because only strings go into the
 * Intent. onCreate moves it into the instance field and clears the static, so start must run
 * before each launch. onMessagePrepared then builds the card from that order.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

/**
 * 从订单进入聊天窗口的特殊处理
 */
public class ActivityChatFromOrderInfo extends ActivityPrivateBaseChat {

    /**
     * Holds the order between start and onCreate; only one launch can be pending at a time.
     */
    private static OrderDataNewModel pendingOrder;
    private OrderDataNewModel order;

    public static void start(Activity activity, String imId, OrderDataNewModel order, String order_id) {
        pendingOrder = order;
        Intent intent = new Intent(activity, ActivityChatFromOrderInfo.class);
        intent.putExtra(friendIdKey, imId);
        intent.putExtra("enter_style", order_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copied before super.onCreate so the order is already set while the base class creates
        // the screen; clearing the static field stops a later launch from reusing it.
        order = pendingOrder;
        pendingOrder = null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessagePrepared(ChatMessage message) {
        // 9: 订单消息类型
        if (order != null && (message == null || message.type != 9 || !message.orderId.equals(order.order_id))) {
            ChatMessage orderMessage = new ChatMessage();
            orderMessage.type = 9;
            orderMessage.orderTime = order.order_ctime;
            orderMessage.orderId = order.order_id;
            int total = 0;
            if (order.skus != null) {
                for(OrderDataNewModel.Sku sku : order.skus) {
                    // Sums the quantity strings, e.g. "2" and "3" give 5. A value that isn't
                    // numeric makes Integer.valueOf throw NumberFormatException.
                    total += Integer.valueOf(sku.shopping_quantity);
                }
            }
            orderMessage.quantity = total + "";
            orderMessage.orderStatus = order.status_desc;
            if (order.skus != null && !order.skus.isEmpty()) {
                // Only the first SKU's image is shown on the card.
                orderMessage.orderImageUrl = order.skus.get(0).main_image.image_original;
            }
            pendingMessages.add(orderMessage);
        }
    }
}
