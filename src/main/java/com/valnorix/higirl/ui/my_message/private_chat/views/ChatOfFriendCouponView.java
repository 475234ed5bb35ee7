/*
 * Shows a coupon that the other person sent: title, face value, description, expiry, sender name,
 * avatar and send status. initViews inflates the layout and sets the coupon block width from 4/7
 * of the screen. setData parses the expiry in seconds and chooses a grey expired style or a
 * coloured one with a "valid until" label. A tap only acts on failed messages, which it resends.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.chat.Profile;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.math.BigDecimal;

/*
 * 对方发送的优惠券信息
 * */
public class ChatOfFriendCouponView extends LinearLayout{
    private TextView fromText, useTimeText, sendTimeText;
    private TextView titleText, faceValueText, descText;
    private ImageView avatarView, designerIcon, sendFailedIcon;
    private FrameLayout backgroundLayout;
    private LinearLayout couponLayout;
    private ChatMessage chatMessage;
    private int contentWidth;
    private View maxContainer;
    private LinearLayout timeContainer;
    private LinearLayout sendingLayout;
    private ProgressBar sendingProgress;

    private Profile profile;
    private ActivityPrivateBaseChat chatActivity;

     /**
      * Like the defStyle constructor, this leaves profile null, while setData reads
      * profile.avatar_url.
      */
     public ChatOfFriendCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChatOfFriendCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The only constructor that sets the profile used for the avatar.
     */
    public ChatOfFriendCouponView(Context context, Profile profile) {
        super(context);
        this.profile = profile;
        initViews(context);
    }

    /**
     * Casts the context to ActivityPrivateBaseChat, which resendMessage and the screen width
     * lookup use.
     */
    private void initViews(Context context) {
        chatActivity = (ActivityPrivateBaseChat)context;
        LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_left_coupon, this, true);

        fromText = (TextView) findViewById(R.id.chat_from);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setVisibility(GONE);
        backgroundLayout = (FrameLayout)findViewById(R.id.backGroupFL);
        couponLayout = (LinearLayout)findViewById(R.id.couponLL);
        titleText = (TextView) findViewById(R.id.title);
        faceValueText = (TextView) findViewById(R.id.faceValue);
        descText = (TextView) findViewById(R.id.couponDesc);
        useTimeText = (TextView) findViewById(R.id.couponUseTime);
        maxContainer = findViewById(R.id.maxContainer);
        timeContainer = (LinearLayout)findViewById(R.id.timeLL);
        sendingLayout = (LinearLayout)findViewById(R.id.chat_sending);
        sendingProgress  = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);
        contentWidth = CommonUtils.getScreenWidth(chatActivity) / 7 * 4;

        // The coupon block is contentWidth - 10 px wide with a 10 px left margin. With a 1080 px
        // screen that is 616 - 10 = 606 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth - 10, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10,0,0,0);
        couponLayout.setLayoutParams(layoutParams);
    }

    /**
     * The status branches match the other chat item views: -1 failed, 0 sending, 1 sent. Any other
     * value keeps the current visibility.
     */
    public void setData(final ChatMessage chat) {
        chatMessage = chat;
        if (chat.sendStatus == -1){  //发送失败
            timeContainer.setVisibility(GONE);
            sendingLayout.setVisibility(VISIBLE);
            sendFailedIcon.setVisibility(VISIBLE);
        }else if (chat.sendStatus == 0){  //发送中
            timeContainer.setVisibility(GONE);
            sendingLayout.setVisibility(VISIBLE);
            sendingProgress.setVisibility(VISIBLE);
            sendFailedIcon.setVisibility(GONE);
        }else if (chat.sendStatus == 1){  //发送成功
            timeContainer.setVisibility(VISIBLE);
            sendingLayout.setVisibility(GONE);
        }

        fromText.setText(chat.senderName);
        sendTimeText.setText(CommonUtils.formatDateOrTime(Long.valueOf(chat.createTime)));
        HiGirl.getInstance().getImageWrapper().displayImage(profile.avatar_url, avatarView, ImageOptions.couponAvatar);

        // 过期时间(秒)，无法解析时按 0 处理
        long expireSeconds = 0L;
        // A plain integer string is parsed directly. A decimal string such as "1700000000.5" fails
        // Long.valueOf and goes through BigDecimal.intValue, giving 1700000000. Null or empty
        // input fails both and leaves 0.
        try{
            expireSeconds = Long.valueOf(chat.couponEndTime);
        }catch (Exception e){
            try{
                expireSeconds = new BigDecimal(chat.couponEndTime).intValue();
            }catch (Exception e1){}
        }
        // The expiry is in seconds, so it is multiplied by 1000 before the comparison with the
        // millisecond clock. A value of 0 is always in the past, so coupons that can't be parsed
        // show as expired.
        if (System.currentTimeMillis() > expireSeconds * 1000l){
            backgroundLayout.setBackgroundColor(Color.parseColor("#cccccc"));
            useTimeText.setText("已过期");
        }else {
            backgroundLayout.setBackgroundColor(Color.parseColor("#ff7d7b"));
            if (!TextUtils.isEmpty(chat.couponEndTime)){
                useTimeText.setText("有效期至:" + FormatUtils.formatDate("" + expireSeconds));
            }
        }

        // Each coupon text field is only set when it has a value; an empty value leaves the view's
        // current text.
        if (!TextUtils.isEmpty(chat.couponName)){
            titleText.setText(chat.couponName);
        }
        if (!TextUtils.isEmpty(chat.couponAmount)){
            faceValueText.setText("￥" + chat.couponAmount);
        }
        if (!TextUtils.isEmpty(chat.couponDesc)){
            descText.setText(chat.couponDesc);
        }


        // Taps on sent or sending coupons do nothing; only a failed message is resent.
        maxContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat.sendStatus == -1){
                    chatActivity.resendMessage(chat);
                }
            }
        });
    }
}
