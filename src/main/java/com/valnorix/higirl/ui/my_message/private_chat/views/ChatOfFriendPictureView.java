/*
 * Shows an image that the other person sent, with avatar, VIP badge, send status and time. The
 * profile constructor stores the chat activity before initViews, which needs it to size the image
 * as a square 4/7 of the screen width. setChatMessage binds the message, loads the image with a
 * local file taking priority over the URL, and wires its gestures. A long press opens the message
 * menu. A tap resends a failed message or opens a photo preview using the same local-first choice.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.content.Context;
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
import com.valnorix.higirl.background.model.chat.Profile;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.io.File;

/**
 * 对方发送来的图片信息
 * */
public class ChatOfFriendPictureView extends FrameLayout{

    private View contentView, maxContainer;
    private ImageView avatarView, imageView, designerIcon, sendFailedIcon;
    private TextView fromText, sendTimeText;
    private LinearLayout timeContainer;
    private LinearLayout sendingLayout;
    private ProgressBar sendingProgress;

    private ChatMessage chatMessage;
    private Profile profile;
    private ActivityPrivateBaseChat chatActivity;

    /**
     * Neither constructor that takes attrs sets chatActivity or profile, both of which initViews
     * and setChatMessage use.
     */
    public ChatOfFriendPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChatOfFriendPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * chatActivity must be assigned before initViews, because initViews passes it to
     * getScreenWidth.
     */
    public ChatOfFriendPictureView(Context context, Profile profile) {
        super(context);
        this.profile = profile;
        this.chatActivity = (ActivityPrivateBaseChat)context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_from_pic_msg_left, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        contentView = findViewById(R.id.chat_content);
        fromText = (TextView) findViewById(R.id.chat_from);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setImageResource(R.drawable.ic_vip);
        designerIcon.setVisibility(GONE);
        // INVISIBLE, not GONE, so the sender-name row keeps its space in the layout.
        fromText.setVisibility(INVISIBLE);
        maxContainer = findViewById(R.id.maxContainer);
        timeContainer = (LinearLayout)findViewById(R.id.timeLL);
        sendingLayout = (LinearLayout)findViewById(R.id.chat_sending);
        sendingProgress  = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);
        // The same 4/7 rule as the card view; on a 720 px screen 720/7 = 102, times 4 = 408 px
        // square.
        int width = CommonUtils.getScreenWidth(chatActivity) / 7 * 4;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        imageView.setLayoutParams(layoutParams);
    }
    
    /**
     * Uses imagePath when it is set and the file exists; otherwise it uses imageUrl. Nothing loads
     * when both are empty.
     */
    private void loadImage() {
        imageView.setBackgroundColor(getResources().getColor(R.color.common_white));
        if (!TextUtils.isEmpty(chatMessage.imageUrl) || !TextUtils.isEmpty(chatMessage.imagePath)) {
            if (!TextUtils.isEmpty(chatMessage.imagePath)){   //优先加载本地图片
                if (new File(chatMessage.imagePath).exists()){
                    HiGirl.getInstance().getImageWrapper().displayImage(chatMessage.imagePath, imageView, ImageOptions.chatImage);
                }else {
                    HiGirl.getInstance().getImageWrapper().displayImage(chatMessage.imageUrl, imageView, ImageOptions.chatImage);
                }
            }else {
                HiGirl.getInstance().getImageWrapper().displayImage(chatMessage.imageUrl, imageView, ImageOptions.chatImage);
            }
        }
    }

    /**
     * A null message is ignored and the view keeps its previous content.
     */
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

            loadImage();
            // createTime must parse as a long; text that isn't numeric throws
            // NumberFormatException.
            sendTimeText.setText(CommonUtils.formatDateOrTime(Long.valueOf(chat.createTime)));
            HiGirl.getInstance().getImageWrapper().displayImage(profile.avatar_url, avatarView, ImageOptions.avatar);
            designerIcon.setVisibility(profile.vipLevel > 0 ? VISIBLE : GONE);

            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatActivity.showMessageMenu(chat, true);
                    return true;
                }
            });
            // Reads the chatMessage field when the tap happens, so a later setChatMessage call
            // changes which message a tap acts on. The preview prefers an existing local file, as
            // loadImage does.
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (chatMessage.sendStatus == -1){
                        chatActivity.resendMessage(chatMessage);
                    }else if (!TextUtils.isEmpty(chatMessage.imagePath) && new File(chatMessage.imagePath).exists()){
                        chatActivity.showPhotoPreview(chatMessage.imagePath);
                    }else {
                        chatActivity.showPhotoPreview(chatMessage.imageUrl);
                    }
                }
            });
        }
    }
}
