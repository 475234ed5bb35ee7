/*
 * Draws a left-side picture message in a group chat, with the sender's avatar, name, send time,
 * send status and a badge tied to the account in the model. init requires the hosting context to
 * be ActivityGroupChat and sizes the picture to a square of four sevenths of the screen width.
 * setData loads the picture from its local file when that file still exists, and otherwise from
 * its URL. It then fills the sender fields and starts an asynchronous user lookup that refines
 * them. It also wires a tap to resend handling and a long press to the activity's message menu.
 * setModel must be called with a non-null model before setData.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.ui.my_message.group_chat.listener.MessageResendListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.io.File;

public class ViewGroupChatPictureLeft extends LinearLayout {
    public ViewGroupChatPictureLeft(Context context) {
        super(context);
        init(context);
    }

    public ViewGroupChatPictureLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ImageView avatar;
    private ImageView designerBadge;
    private TextView fromText;
    private View contentView;


    private TextView sendTimeText;
    private View maxContainer;
    private LinearLayout timeLayout, sendingLayout;
    private ProgressBar progress;
    private ImageView sendFailedIcon;
    private ActivityGroupChat activity;
    private GroupChatMessage message;
    private ImageView pictureImage;

    private void init(Context context) {
        // Casts to ActivityGroupChat, so this view can only live in that activity; the long-press
        // menu below relies on it.
        activity = (ActivityGroupChat) context;
        LayoutInflater.from(context).inflate(R.layout.item_groupchat_msg_left_pic, this, true);
        pictureImage = (ImageView) findViewById(R.id.imageView);
        contentView = findViewById(R.id.chat_content);
        fromText = (TextView) findViewById(R.id.chat_from);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        avatar = (ImageView) findViewById(R.id.ivAvatar);
        designerBadge = (ImageView) findViewById(R.id.ivDesigner);
        maxContainer = findViewById(R.id.maxContainer);
        timeLayout = (LinearLayout) findViewById(R.id.timeLL);
        sendingLayout = (LinearLayout) findViewById(R.id.chat_sending);
        progress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        int screenWidth = CommonUtils.getScreenWidth(activity);
        // Same integer arithmetic as the other rows: a 1080-pixel-wide screen gives 154 * 4 = 616
        // pixels per side.
        int size = screenWidth / 7 * 4;
        ViewGroup.LayoutParams layoutParams = pictureImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        pictureImage.setLayoutParams(layoutParams);

    }

    /**
     * Loads the picture first, then applies the send status, where -1 means failed, 0 means
     * sending and 1 means sent; any other value keeps the visibility from an earlier bind.
     */
    public void setData(final GroupChatMessage message) {
        this.message = message;
        loadPicture();

        // -1: send failed, 0: sending, 1: sent
        if (message.status == -1) {
            timeLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            sendFailedIcon.setVisibility(View.VISIBLE);
        } else if (message.status == 0) {
            timeLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            sendFailedIcon.setVisibility(View.GONE);

        } else if (message.status == 1) {
            timeLayout.setVisibility(View.VISIBLE);
            sendingLayout.setVisibility(View.GONE);
        }

        sendTimeText.setText(CommonUtils.formatDateOrTime(message.time));
         fromText.setText(message.senderName);
        if (TextUtils.isEmpty(message.senderAvatar)) {
            avatar.setImageResource(R.drawable.icon_default_user);
        } else {
            HiGirl.getInstance().getImageWrapper().displayImage(message.senderAvatar, avatar, ImageOptions.AVATAR);
        }
        avatar.setOnClickListener(new GroupChatEnterListener(activity, message,model,account));
        // model is dereferenced without a null check, so setModel must have run. With no account
        // id the badge keeps its earlier state.
        if(model.data!=null&&!TextUtils.isEmpty(model.data.accountId)){
            if(!TextUtils.isEmpty(message.senderId)&&model.data.accountId.equals(message.senderId)){
                designerBadge.setVisibility(View.VISIBLE);
            }else{
                designerBadge.setVisibility(View.GONE);
            }
        }

        // Drops the callbacks from an earlier bind before starting a new lookup.
        if (userListener != null) {
            userListener.cancel();
        }
        if (roomListener != null) {
            roomListener.cancel();
        }
        // The lookup by senderId replaces the bound name and avatar on success and leaves them
        // unchanged on failure.
        UserInfoLoader.getUserInfoByMlsId(null, message.senderId, userListener = new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                if (data != null) {
                    fromText.setText(data.nickName);
                    HiGirl.getInstance().getImageWrapper().displayImage(data.avatar, avatar, ImageOptions.USER);
                    // Hands the model and the looked-up user to BadgeHelper, which decides the
                    // badge visibility again from that data.
                    BadgeHelper.showBadge(model,data,designerBadge);


                }
            }

            @Override
            public void onFailure(ApiException exception) {

            }
        });

        // A tap passes this message to MessageResendListener.
        pictureImage.setOnClickListener(new MessageResendListener(activity, message));
        pictureImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Opens the activity's message menu for this message; returning true consumes the
                // long press.
                activity.showMessageMenu(message, true);
                return true;
            }
        });
    }

    private UserInfoLoader.UserInfoCallback userListener;
    private UserInfoLoader.UserInfoCallback roomListener;

    /**
     * Prefers the local file: if imagePath is set but that file no longer exists, or imagePath is
     * empty, imageUrl is loaded instead.
     */
    private void loadPicture() {
        pictureImage.setBackgroundColor(getResources().getColor(R.color.common_white));
        if (!TextUtils.isEmpty(message.imagePath)) {
            if (new File(message.imagePath).exists()) {
                HiGirl.getInstance().getImageWrapper().displayImage(message.imagePath, pictureImage, ImageOptions.PICTURE);
            } else {
                HiGirl.getInstance().getImageWrapper().displayImage(message.imageUrl, pictureImage, ImageOptions.PICTURE);
            }
        } else
            HiGirl.getInstance().getImageWrapper().displayImage(message.imageUrl, pictureImage, ImageOptions.PICTURE);
    }
    private GroupChatResponse model;
    public void setModel(GroupChatResponse model) {
        this.model = model;
    }
    private Account account;
    public void setAccount(Account account) {
        this.account = account;
    }
}
