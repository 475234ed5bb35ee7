/*
 * Renders an outgoing coupon chat bubble for the logged-in user with title, face value,
 * description and expiry, plus the same sending-state indicator as the other own-message bubbles.
 * initView inflates the layout, caches the child views and fixes the coupon block width from the
 * screen width; setData then fills the bubble for each message. Expiry is decided by comparing the
 * coupon end time, given in seconds, with the current clock, and it sets both the background color
 * and the expiry text. Clicking the bubble does something only for a failed message, which it
 * resends.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.math.BigDecimal;

/**
 * Describe:
 * 聊天界面中 聊天双方中的 登录用户 卡券信息 消息View
 */
public class ChatOfMeCouponView extends LinearLayout {

    private TextView title;
    private TextView faceValue;
    private TextView couponDesc;
    private TextView useTimeView;

    private TextView sendTime;

    private ImageView avatar;

    private View chatContent;
    private ImageView designerIcon;
    private TextView chatFrom;

    /**
     * Width in pixels derived from the screen width; here it sizes only the coupon block.
     */
    private int imageSize;

    private ActivityPrivateBaseChat chatActivity;

    private ChatMessage message;
    private Account account;

    private LinearLayout timeLayout;
    private LinearLayout sendingLayout;//发送状态
    private ProgressBar sendingProgress;
    private ImageView sendFailedIcon;
    private View container;

    /**
     * Frame whose background color is switched between the expired and the valid look in setData.
     */
    private FrameLayout backgroundLayout;
    private LinearLayout couponLayout;

    public ChatOfMeCouponView(Context context) {
        super(context);
        initView(context);
    }

    public ChatOfMeCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatOfMeCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The cast throws ClassCastException for any other context; it runs first because the
        // screen-width lookup below needs the activity.
        chatActivity = (ActivityPrivateBaseChat) context;
        account = HiGirl.getInstance().getAccount();

        LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_right_coupon, this, true);

        backgroundLayout = (FrameLayout) findViewById(R.id.backGroupFL);
        couponLayout = (LinearLayout) findViewById(R.id.couponLL);
        title = (TextView) findViewById(R.id.title);
        faceValue = (TextView) findViewById(R.id.faceValue);
        couponDesc = (TextView) findViewById(R.id.couponDesc);
        useTimeView = (TextView) findViewById(R.id.couponUseTime);

        chatContent = findViewById(R.id.chat_content);
        chatContent.setVisibility(View.VISIBLE);

        avatar = (ImageView) findViewById(R.id.ivAvatar);

        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setVisibility(GONE);
        chatFrom = (TextView) findViewById(R.id.chat_from);
        // INVISIBLE keeps the sender name's space in the layout, unlike GONE used for the badge,
        // which removes it.
        chatFrom.setVisibility(INVISIBLE);

        sendTime = (TextView) findViewById(R.id.chat_send_time);

        container = findViewById(R.id.maxContainer);

        timeLayout = (LinearLayout) findViewById(R.id.timeLL);//时间布局
        sendingLayout = (LinearLayout) findViewById(R.id.chat_sending);
        sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        //设置卡券显示宽度
        int width = CommonUtils.getScreenWidth(chatActivity);

        // Integer division comes first: a 720-pixel-wide screen gives 720/7 = 102, times 4 = 408.
        int VIEW_WIDTH_IMGAE = width/7*4;// 默认宽度为： (屏幕宽度/7)*4

        imageSize = VIEW_WIDTH_IMGAE;

        // The coupon block is 11 px narrower with an 11 px right margin, so a 408 width gives a
        // 397 block plus the 11 px margin.
        FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(imageSize-11, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLP.setMargins(0,0,11,0);
        couponLayout.setLayoutParams(contentLP);
    }


    public void setData(final ChatMessage message) {
        this.message = message;

        // Status -1 means failed, 0 sending and 1 sent; any other value keeps the visibility from
        // the previous bind.
        if(message.sendStatus == -1) {//发送失败

            timeLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            sendingProgress.setVisibility(View.GONE);
            sendFailedIcon.setVisibility(View.VISIBLE);


        }else if(message.sendStatus == 0) {//发送中

            timeLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            sendingProgress.setVisibility(View.VISIBLE);
            sendFailedIcon.setVisibility(View.GONE);

        } else if(message.sendStatus == 1) {//已发送

            timeLayout.setVisibility(View.VISIBLE);
            sendingLayout.setVisibility(View.GONE);

        }


        sendTime.setText(CommonUtils.formatDateOrTime(message.createTime));

        // Unlike the other bubbles, there is no empty check here; the avatar url goes straight to
        // the image wrapper with the chat-avatar options.
        HiGirl.getInstance().getImageWrapper().displayImage(account.avatar, avatar, ImageOptions.chatAvatar);

        // 有效期截止时间（秒）
        long validTime = 0;
        // Parsing falls back in two steps: "86400" parses directly; "86400.9" fails Long.valueOf
        // and BigDecimal truncates it to 86400; null, empty or non-numeric text fails both and
        // leaves validTime at 0.
        try {
            validTime = Long.valueOf(message.couponEndTime);
        } catch (Exception e) {
            try {
                validTime = new BigDecimal(message.couponEndTime).intValue();
            } catch (Exception e1) {
            }
        }

        // The end time is in seconds and the clock is in milliseconds, hence the factor of 1000; a
        // validTime of 0, which includes unparseable input, is always in the past, so such coupons
        // show as expired.
        if(System.currentTimeMillis() > 1000 * validTime) {
            backgroundLayout.setBackgroundColor(Color.parseColor("#cccccc"));
            useTimeView.setText("已过期");
        } else {
            backgroundLayout.setBackgroundColor(Color.parseColor("#ff7d7b"));
            // The expiry date line is written only when a raw end time is present; the parsed
            // seconds are turned back into a string for FormatUtils.
            if (!TextUtils.isEmpty(message.couponEndTime)) {
                useTimeView.setText("有效期至:" + FormatUtils.formatDate(validTime + ""));
            }
        }



        // Title, amount and description are each set only when present, and the currency sign is
        // prefixed to the amount.
        if (!TextUtils.isEmpty(message.couponName)) {
            title.setText(message.couponName);
        }

        if (!TextUtils.isEmpty(message.couponAmount)) {
            faceValue.setText("￥" + message.couponAmount);
        }

        if (!TextUtils.isEmpty(message.couponDesc)) {
            couponDesc.setText(message.couponDesc);
        }

        //发送失败，点击重新发送
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message.sendStatus == -1) {
                    chatActivity.resendMessage(message);
                }
            }
        });
    }

}
