/*
 * Draws a right-side chat row that shares a life post: a square picture, a fixed label, the post
 * title, and the sender's avatar, name, send time and send status. init sizes the picture to four
 * sevenths of the screen width and sizes the info strip to match it. setGroupChatMessage binds a
 * message, makes a tap anywhere on the row open the post's detail screen, and starts two
 * asynchronous user lookups. Their results refine the sender's name and avatar and decide whether
 * a badge is shown for the account named in the model data. setModel must be called with a
 * non-null model before binding.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.life.ActivityLifeDetail;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewGroupChatLifeRight extends LinearLayout {
    private ImageView avatar;
    private ImageView designerBadge;
    private TextView fromText;
    private View contentView;
    private TextView sendTimeText;
    private View maxContainer;
    private LinearLayout timeLayout;
    private FrameLayout sendingLayout;
    private ProgressBar progress;
    private ImageView sendFailedIcon;
    private Activity activity;
    private GroupChatMessage message;
    private ImageView pictureImage;
    private TextView orderNameText;
    private TextView orderDescText;
    private View orderInfoView;
    /**
     * Side of the square picture in pixels, set once in init and used to size the info strip.
     */
    private int imageSize;

    public ViewGroupChatLifeRight(Context context) {
        super(context);
        init(context);
    }

    public ViewGroupChatLifeRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ViewGroupChatLifeRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The hosting context must be an Activity, or this cast throws.
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.im_item_life_message, this, true);

        orderNameText = (TextView) findViewById(R.id.shareOrderName);
        orderNameText.setTextColor(context.getResources().getColor(R.color.common_red));
        orderDescText = (TextView) findViewById(R.id.shareOrder_desc);
        pictureImage = (ImageView) findViewById(R.id.imageView);
        orderInfoView = findViewById(R.id.shareOrder_info);
        contentView = findViewById(R.id.chat_content);
        contentView.setVisibility(View.VISIBLE);
        avatar = (ImageView) findViewById(R.id.ivAvatar);
        designerBadge = (ImageView) findViewById(R.id.ivDesigner);
        fromText = (TextView) findViewById(R.id.chat_from);
        // The sender name row starts hidden; binding still sets its text.
        fromText.setVisibility(View.GONE);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        maxContainer = findViewById(R.id.maxContainer);
        timeLayout = (LinearLayout) findViewById(R.id.timeLL);
        sendingLayout = (FrameLayout) findViewById(R.id.sendingFL);
        progress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        int screenWidth = CommonUtils.getScreenWidth(activity);
        // Divides before multiplying, so on a 1080-pixel-wide screen this gives 154 * 4 = 616
        // rather than 617.
        int size = screenWidth / 7 * 4;
        ViewGroup.LayoutParams layoutParams = pictureImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        pictureImage.setLayoutParams(layoutParams);

        imageSize = size;
        // Makes the strip 11 pixels narrower than the picture and adds an 11-pixel right margin,
        // so for 616 it is 605 wide plus 11, the same total width as the picture.
        LayoutParams lp = new LayoutParams(imageSize - 11, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 11, 0);
        orderInfoView.setLayoutParams(lp);
    }

    /**
     * Status -1 shows the failed icon, 0 shows the progress spinner, and 1 shows the time row; any
     * other value leaves these views as an earlier bind set them.
     */
    public void setGroupChatMessage(final GroupChatMessage message) {
        this.message = message;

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

        orderInfoView.setVisibility(View.VISIBLE);
        // The label text is fixed; only the description comes from the message.
        orderNameText.setText("买手life");
        orderDescText.setText(message.lifeTitle);

        // Replaces any earlier row listener, so a tap opens the detail screen for the post of the
        // message bound most recently.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLifeDetail.launch(getContext(), message.lifeId);
            }
        });

        loadPicture();
        sendTimeText.setText(CommonUtils.formatDateOrTime(message.time));
        
        fromText.setText(message.senderName);
        // A default drawable stands in until the lookup below supplies an avatar.
        if (TextUtils.isEmpty(message.senderAvatar)) {
            avatar.setImageResource(R.drawable.icon_default_user);
        } else {
            HiGirl.getInstance().getImageWrapper().displayImage(message.senderAvatar, avatar, ImageOptions.USER);
        }
        avatar.setOnClickListener(new GroupChatEnterListener(activity, message,model,account));
        // model is dereferenced here without a null check, so it must already be set. When it has
        // no account id, the badge keeps its earlier visibility.
        if (model.data!=null&&!TextUtils.isEmpty(model.data.accountId)) {
            if(!TextUtils.isEmpty(message.senderId)&&model.data.accountId.equals(message.senderId)){
                designerBadge.setVisibility(View.VISIBLE);
            }else{
                designerBadge.setVisibility(View.GONE);
            }
        }

        // Cancels the callbacks registered by an earlier bind before new ones are made.
        if (userListener != null) {
            userListener.cancel();
        }
        if (roomListener != null) {
            roomListener.cancel();
        }


        // The assignment inside the call keeps a reference for the next bind to cancel. On success
        // the looked-up nickname and avatar replace the values bound above; on failure nothing
        // changes.
        UserInfoLoader.getUserInfoByMlsId(null, message.senderId, userListener = new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                if (data != null) {
                    fromText.setText(data.nickName);
                    HiGirl.getInstance().getImageWrapper().displayImage(data.avatar, avatar, ImageOptions.USER);
                }
            }

            @Override
            public void onFailure(ApiException exception) {

            }
        });

        if(model!=null&&model.data!=null&&!TextUtils.isEmpty(model.data.accountId)){
            // Looks up the user for the model's account id and compares that user's mlsUserId with
            // senderId. On success this overrides the badge state chosen above.
            UserInfoLoader.getUserInfoByHigoId(null, model.data.accountId, roomListener = new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                    if(data!=null){
                        if (!TextUtils.isEmpty(message.senderId) && data.mlsUserId.equals(message.senderId)) {
                            designerBadge.setVisibility(View.VISIBLE);
                        } else {
                            designerBadge.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(ApiException exception) {

                }
            });
        }
    }

    private UserInfoLoader.UserInfoCallback userListener;
    private UserInfoLoader.UserInfoCallback roomListener;

    /**
     * Sets a white background behind the picture, and requests an image only when lifeImage is not
     * empty.
     */
    private void loadPicture() {
        pictureImage.setBackgroundColor(getResources().getColor(R.color.common_white));
        if (!TextUtils.isEmpty(message.lifeImage)) {
            HiGirl.getInstance().getImageWrapper().displayImage(message.lifeImage, pictureImage, ImageOptions.PICTURE);
        }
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
