/*
 * Shows a text message from the other person, with sender name, avatar, VIP badge, send time and
 * send status. initViews inflates the layout and caps the text width at 4/7 of the screen.
 * setChatMessage renders emoji spans and clickable links and binds the profile data. It also sets
 * a long-press menu and a tap that resends a failed message.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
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
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.emoji.EmojiSpanUtils;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.CustomLinkUtils;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * 其他人发送来的文字消息
 * */

public class ChatOfFriendTextView extends FrameLayout {
    private TextView fromText, messageText, sendTimeText;
    private ImageView avatarView, designerIcon, sendFailedIcon;
    private View maxContainer;
    private LinearLayout timeContainer;
    private LinearLayout sendingLayout;
    private ProgressBar sendingProgress;

    private ChatMessage chatMessage;
    private Profile profile;
    private ActivityPrivateBaseChat chatActivity;

    /**
     * Neither constructor that takes attrs sets chatActivity or profile, which setChatMessage
     * uses.
     */
    public ChatOfFriendTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChatOfFriendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The constructor for code use; it supplies the activity and the sender profile that
     * setChatMessage needs.
     */
    public ChatOfFriendTextView(Context context, Profile profile) {
        super(context);
        this.chatActivity = (ActivityPrivateBaseChat)context;
        this.profile = profile;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_from_msg, this, true);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        fromText = (TextView) findViewById(R.id.chat_from);
        messageText = (TextView) findViewById(R.id.chat_text);
        designerIcon.setImageResource(R.drawable.ic_vip);
        designerIcon.setVisibility(GONE);
        // Hidden at first but keeps its space; setChatMessage makes it visible with the sender
        // name.
        fromText.setVisibility(View.INVISIBLE);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        maxContainer = findViewById(R.id.maxContainer);
        timeContainer = (LinearLayout)findViewById(R.id.timeLL);
        sendingLayout = (LinearLayout)findViewById(R.id.chat_sending);
        sendingProgress  = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        // Here the context is cast to BaseActivity rather than ActivityPrivateBaseChat for the
        // screen width. On a 1080 px screen the text is capped at 154*4 = 616 px.
        int contentWidth = CommonUtils.getScreenWidth((BaseActivity) context);
        messageText.setMaxWidth( contentWidth / 7 * 4);
        messageText.setTextColor(context.getResources().getColor(R.color.common_gray));
    }

    public void setChatMessage(final ChatMessage chat) {
        if (chat != null) {
            chatMessage = chat;

            if (chat.sendStatus == -1){  //发送失败
                timeContainer.setVisibility(GONE);
                sendingLayout.setVisibility(VISIBLE);
                sendingProgress.setVisibility(GONE);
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

            fromText.setVisibility(View.VISIBLE);
            fromText.setText(chatMessage.senderName);

            // The text is built as a spannable so emoji render inline. The link movement method
            // lets clickable spans get taps, and addClickableLinks runs after the spannable text
            // is in place.
            messageText.setText(EmojiSpanUtils.buildEmojiSpannable(chatMessage.content, chatActivity), TextView.BufferType.SPANNABLE);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            CustomLinkUtils.addClickableLinks(chatActivity, messageText);

            // createTime must be a numeric string for Long.valueOf.
            sendTimeText.setText(CommonUtils.formatDateOrTime(Long.valueOf(chat.createTime)));
            HiGirl.getInstance().getImageWrapper().displayImage(profile.avatar_url, avatarView, ImageOptions.avatar);
            designerIcon.setVisibility(profile.vipLevel > 0 ? VISIBLE : GONE);

            // Returning true consumes the long press, so the tap listener doesn't also fire.
            messageText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActivity.showMessageMenu(chat, true);
                    return true;
                }
            });
            // Taps do nothing unless the message failed to send; a failed message is resent.
            maxContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMessage.sendStatus == -1){
                        chatActivity.resendMessage(chatMessage);
                    }
                }
            });
        }
    }
}
