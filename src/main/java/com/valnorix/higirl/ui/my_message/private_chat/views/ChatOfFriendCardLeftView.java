/*
 * Shows a product card that the other person sent, with name, price, description, image, avatar,
 * VIP badge and send status. A constructor inflates the layout and sizes the product image as a
 * square 4/7 of the screen width. setData then fills the views from a ChatMessage and from the
 * Profile given at construction. A tap either resends a failed message or asks the chat activity
 * to open the goods dialog.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

/*
 * 对方发送的商品信息
 * */
public class ChatOfFriendCardLeftView extends LinearLayout {

    private TextView goodNameText, priceText,fromText, sendTimeText, descText;
    private ImageView avatarView, goodImage, designerIcon, sendFailedIcon;
    private View maxContainer, contentView, goodInfoView;
    private LinearLayout timeContainer;
    private FrameLayout sendingLayout;
    private ProgressBar sendingProgress;
    /** 商品保持方形 */
    private int contentWidth;

    private ChatMessage chatMessage;
    private Profile profile;
    private ActivityPrivateBaseChat chatActivity;

    /**
     * Like the next constructor, this one leaves profile null, but setData reads
     * profile.avatar_url.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChatOfFriendCardLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ChatOfFriendCardLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Constructor for building the view in code. It supplies the sender profile whose avatar and
     * vipLevel setData shows.
     */
    public ChatOfFriendCardLeftView(Context context, Profile profile) {
        super(context);
        this.profile = profile;
        initViews(context);
    }

    /**
     * The context is cast to ActivityPrivateBaseChat, so the view must be created by that
     * activity. Other contexts throw ClassCastException.
     */
    private void initViews(Context context) {
        chatActivity = (ActivityPrivateBaseChat)context;
        LayoutInflater.from(context).inflate(R.layout.item_chat_msg_left_card, this, true);
        goodNameText = (TextView) findViewById(R.id.goodName);
        priceText = (TextView) findViewById(R.id.priceView);
        descText = (TextView) findViewById(R.id.good_desc);
        goodImage = (ImageView) findViewById(R.id.imageView);
        goodInfoView = findViewById(R.id.good_info);
        contentView = findViewById(R.id.chat_content);
        fromText = (TextView) findViewById(R.id.chat_from);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setImageResource(R.drawable.ic_vip);
        designerIcon.setVisibility(GONE);
        fromText.setVisibility(GONE);
        maxContainer = findViewById(R.id.maxContainer);
        timeContainer = (LinearLayout)findViewById(R.id.timeLL);
        sendingLayout = (FrameLayout)findViewById(R.id.sendingFL);
        sendingProgress  = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);

        // Integer division comes first: a 1080 px screen gives 1080/7 = 154, then 154*4 = 616 px,
        // for both width and height.
        int width = CommonUtils.getScreenWidth(chatActivity) / 7 * 4;
        ViewGroup.LayoutParams layoutParams = goodImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        goodImage.setLayoutParams(layoutParams);
        contentWidth = width;

        // The info block is 11 px narrower than the image and has an 11 px left margin, so its
        // right edge lines up with the image.
        LinearLayout.LayoutParams goodInfoLayoutParams = new LinearLayout.LayoutParams(contentWidth - 11, LayoutParams.WRAP_CONTENT);
        goodInfoLayoutParams.setMargins(11,0,0,0);
        goodInfoView.setLayoutParams(goodInfoLayoutParams);
    }


    /**
     * Each sendStatus value (-1 failed, 0 sending, 1 sent) sets the status views. Any other value
     * leaves them as they were.
     */
    public void setData(final ChatMessage chat) {
        chatMessage = chat;
        if (chatMessage.sendStatus == -1){  //发送失败
            timeContainer.setVisibility(GONE);
            sendingLayout.setVisibility(VISIBLE);
            sendFailedIcon.setVisibility(VISIBLE);
        }else if (chatMessage.sendStatus == 0){  //发送中
            timeContainer.setVisibility(GONE);
            sendingLayout.setVisibility(VISIBLE);
            sendingProgress.setVisibility(VISIBLE);
            sendFailedIcon.setVisibility(GONE);
        }else if (chatMessage.sendStatus == 1){  //发送成功
            timeContainer.setVisibility(VISIBLE);
            sendingLayout.setVisibility(GONE);
        }

        goodInfoView.setVisibility(VISIBLE);
        goodNameText.setText(chatMessage.cardName);
        priceText.setText(chatMessage.cardPrice);
        descText.setText(chatMessage.cardDesc);
        loadImage();
        // createTime must be a numeric string: Long.valueOf throws on text that isn't a number.
        sendTimeText.setText(CommonUtils.formatDateOrTime(Long.valueOf(chatMessage.createTime)));
        HiGirl.getInstance().getImageWrapper().displayImage(profile.avatar_url, avatarView, ImageOptions.avatar);
        designerIcon.setVisibility(profile.vipLevel > 0 ? VISIBLE : GONE);

        // The listener is set again on each setData call. A tap on a failed message resends it;
        // otherwise it opens the goods dialog for cardGoodsId.
        maxContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat.sendStatus == -1){
                    chatActivity.resendMessage(chat);
                }else {
                    chatActivity.showGoodsDialog(chatMessage.cardGoodsId);
                }
            }
        });
    }

    /**
     * Puts a white background behind the image. The previous bitmap is cleared only when a new
     * cardImage URL will load; an empty URL leaves the old image in place.
     */
    private void loadImage() {
        goodImage.setBackgroundColor(getResources().getColor(R.color.common_white));
        if (!TextUtils.isEmpty(chatMessage.cardImage)) {
            goodImage.setImageBitmap(null);
            HiGirl.getInstance().getImageWrapper().displayImage(chatMessage.cardImage, goodImage, ImageOptions.chatImage);
        }
    }

}
