/*
 * Renders one outgoing text chat message. The constructors inflate a layout and cache its child
 * views in init, then setChatMessage binds a ChatMessage onto them. The send status chooses
 * between the time row and a sending row showing either a spinner or a failure icon. The content
 * becomes an emoji spannable with clickable links, and the avatar comes from the logged-in account
 * rather than from the message. Clicks and long presses call back into the hosting
 * ActivityPrivateBaseChat.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.content.Context;
import android.text.TextUtils;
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
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.emoji.EmojiSpanUtils;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.CustomLinkUtils;
import com.valnorix.higirl.utils.ImageOptions;

public class ChatOfMeTextView extends FrameLayout {

    private ImageView avatar;

    private ImageView designerIcon;

    private TextView chatFrom;

    private TextView chatText;

    private TextView sendTime;

    private View maxContainer;

    private LinearLayout timeLayout;

    private LinearLayout sendingLayout;

    private ProgressBar sendingProgress;

    private ImageView sendFailedIcon;

    private ChatMessage message;

    /**
     * Read once in init from the app singleton, so every message bound to this view shows the same
     * account's avatar.
     */
    private Account account;

    /**
     * Assigned only by the single-argument constructor, from its context. Resend, the long-press
     * menu, emoji building and link handling all go through it.
     */
    private ActivityPrivateBaseChat activity;


    public ChatOfMeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public ChatOfMeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ChatOfMeTextView(Context context) {
        super(context);
        // The context must be an ActivityPrivateBaseChat, or this cast throws ClassCastException.
        activity = (ActivityPrivateBaseChat) context;
        init(context);
    }

    private void init(final Context context) {
        this.account = HiGirl.getInstance().getAccount();
        LayoutInflater.from(context).inflate(R.layout.view_chat_send_msg, this, true);
        avatar = (ImageView) findViewById(R.id.ivAvatar);
        //去掉设计师icon
        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setVisibility(GONE);
        //去掉from
        chatFrom = (TextView) findViewById(R.id.chat_from);
        chatFrom.setVisibility(GONE);
        chatText = (TextView) findViewById(R.id.chat_text);
        sendTime = (TextView) findViewById(R.id.chat_send_time);
        maxContainer = findViewById(R.id.maxContainer);
        timeLayout = (LinearLayout) findViewById(R.id.timeLL);
        sendingLayout = (LinearLayout) findViewById(R.id.chat_sending);
        sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        // Also a cast, so init requires the context to be a BaseActivity.
        int screenWidth = CommonUtils.getScreenWidth((BaseActivity) context);
        // The integer division runs first, capping the text width near four sevenths of the
        // screen. For example, 1080 / 7 = 154, and 154 * 4 = 616 pixels.
        chatText.setMaxWidth(screenWidth / 7 * 4);
        chatText.setTextColor(context.getResources().getColor(R.color.common_white));
    }


    public void setChatMessage(final ChatMessage chatMessage){
        if (chatMessage != null) {
            this.message = chatMessage;
            //设置消息状态：-1：发送失败，0：发送中，1：已发送
            if(this.message.sendStatus == -1){
                timeLayout.setVisibility(GONE);
                sendingLayout.setVisibility(VISIBLE);
                sendingProgress.setVisibility(GONE);
                sendFailedIcon.setVisibility(VISIBLE);
            } else if(this.message.sendStatus == 0){
                timeLayout.setVisibility(GONE);
                sendingLayout.setVisibility(VISIBLE);
                sendingProgress.setVisibility(VISIBLE);
                sendFailedIcon.setVisibility(GONE);
            } else if(this.message.sendStatus == 1){
                timeLayout.setVisibility(VISIBLE);
                // For status 1 the spinner and failure icon keep their old visibility, but their
                // parent row is hidden. Any other status value leaves every row as the previous
                // binding set it.
                sendingLayout.setVisibility(GONE);
            }

            //设置文字
            chatText.setText(EmojiSpanUtils.buildEmojiSpannable(this.message.content, this.activity), TextView.BufferType.SPANNABLE);
            // The ClickableSpans added on the next line only receive taps with this movement
            // method set.
            chatText.setMovementMethod(LinkMovementMethod.getInstance());
            CustomLinkUtils.addClickableLinks(this.activity, chatText);
            sendTime.setText(CommonUtils.formatDateOrTime(this.message.createTime));

            //设置图片
            if (TextUtils.isEmpty(account.avatar)) {
                avatar.setImageResource(R.drawable.icon_default_user);
            } else {
                HiGirl.getInstance().getImageWrapper().displayImage(account.avatar, avatar, ImageOptions.avatarOptions);
            }

            // A new listener is set on each bind. It reads the message field at click time, so
            // only the currently bound message is resent, and only while its status is -1.
            maxContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(message.sendStatus == -1){
                        activity.resendMessage(message);
                    }
                }
            });

            chatText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    activity.showMessageMenu(chatMessage, false);
                    // Returning true consumes the long press, so no click or other handler also
                    // fires.
                    return true;
                }
            });
        }
    }
}
