/*
 * Renders an outgoing product-card chat bubble for the logged-in user, showing the product name,
 * price, description and picture next to a sending-state indicator. Every constructor runs
 * initView, which inflates the layout, looks up the child views and sizes the picture and info
 * block from the screen width. setData is then called for each message: it fills the text, chooses
 * between the time row, the progress spinner and the failure icon, loads both pictures and wires
 * the click. The hosting context must be an ActivityPrivateBaseChat, because it supplies the
 * screen width, resending and the goods dialog.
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
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * Describe:
 * 聊天界面中 聊天双方中的 登录用户 商品信息 消息View
 */
public class ChatOfMeCardRightView extends LinearLayout{

    private TextView goodName;
    private TextView price;
    private TextView goodDesc;
    private ImageView goodsImage;
    private View goodInfo;

    private TextView sendTime;

    private ImageView avatar;

    private View chatContent;
    private ImageView designerIcon;
    private TextView chatFrom;

    /**
     * Side length in pixels of the square product picture, computed once in initView and reused to
     * size the info block.
     */
    private int imageSize;

    /**
     * Host activity obtained by casting the constructor's context; used for the screen width, for
     * resending and for opening the goods dialog.
     */
    private ActivityPrivateBaseChat chatActivity;

    private ChatMessage message;
    /**
     * Logged-in account read once when the view is built; its avatar is shown on every message
     * this view binds, not an avatar from the message.
     */
    private Account account;

    private LinearLayout timeLayout;
    private FrameLayout sendingLayout;//发送状态
    private ProgressBar sendingProgress;
    private ImageView sendFailedIcon;
    private View container;

    public ChatOfMeCardRightView(Context context) {
        super(context);
        initView(context);
    }

    public ChatOfMeCardRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChatOfMeCardRightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        account = HiGirl.getInstance().getAccount();

        // The cast throws ClassCastException if the view is created with any context that is not
        // an ActivityPrivateBaseChat.
        chatActivity = (ActivityPrivateBaseChat) context;

        LayoutInflater.from(context).inflate(R.layout.item_chat_msg_right_card, this, true);

        goodName = (TextView) findViewById(R.id.goodName);
        price = (TextView) findViewById(R.id.priceView);
        goodDesc = (TextView) findViewById(R.id.good_desc);
        goodsImage = (ImageView) findViewById(R.id.imageView);
        goodInfo = findViewById(R.id.good_info);
        chatContent = findViewById(R.id.chat_content);
        chatContent.setVisibility(View.VISIBLE);

        avatar = (ImageView) findViewById(R.id.ivAvatar);

        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        // The designer badge and sender name are hidden for this own-message bubble.
        designerIcon.setVisibility(GONE);
        chatFrom = (TextView) findViewById(R.id.chat_from);
        chatFrom.setVisibility(GONE);

        sendTime = (TextView) findViewById(R.id.chat_send_time);

        container = findViewById(R.id.maxContainer);

        timeLayout = (LinearLayout) findViewById(R.id.timeLL);//时间布局
        sendingLayout = (FrameLayout) findViewById(R.id.sendingFL);
        sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);


        //设置图片显示宽高
        int width = CommonUtils.getScreenWidth(chatActivity);

        // Integer division runs before the multiply, so on a 1080-pixel-wide screen 1080/7 is 154
        // and the side becomes 616 pixels, slightly under four sevenths.
        int VIEW_WIDTH_IMGAE = width/7*4;// 默认图片宽高为： (屏幕宽度/7)*4

        // Reuses the params from the inflated layout, so only width and height change and the
        // other layout attributes stay.
        ViewGroup.LayoutParams params = goodsImage.getLayoutParams();
        params.width = VIEW_WIDTH_IMGAE;
        params.height = VIEW_WIDTH_IMGAE;
        goodsImage.setLayoutParams(params);

        imageSize = VIEW_WIDTH_IMGAE;

        // The info block is 11 px narrower than the picture and carries an 11 px right margin, so
        // with a 616 side it is 605 wide and takes 616 in total.
        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(imageSize-11, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLP.setMargins(0,0,11,0);
        goodInfo.setLayoutParams(contentLP);
    }


    public void setData(ChatMessage message) {
        this.message = message;

        // Status -1 means failed, 0 sending and 1 sent; any other value leaves the visibility from
        // the previous bind as it was.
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

            // For a sent message the whole sending area is hidden, so the spinner and failure icon
            // inside it need no change.
            timeLayout.setVisibility(View.VISIBLE);
            sendingLayout.setVisibility(View.GONE);

        }

        goodInfo.setVisibility(VISIBLE);
        goodName.setText(message.cardName);
        price.setText(message.cardPrice);
        goodDesc.setText(message.cardDesc);
        loadImage();

        sendTime.setText(CommonUtils.formatDateOrTime(message.createTime));

        // An empty avatar url shows the bundled default picture instead of starting a load.
        if(TextUtils.isEmpty(account.avatar)) {
            avatar.setImageResource(R.drawable.icon_default_user);
        } else {
            HiGirl.getInstance().getImageWrapper().displayImage(account.avatar, avatar, ImageOptions.avatar);
        }

        //发送失败，点击重新发送；否则打开卡片
        chatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message.sendStatus == -1) {
                    chatActivity.resendMessage(message);
                } else {
                    // Opens the product by the card's goods id from the message currently held in
                    // the field.
                    chatActivity.showGoodsDialog(ChatOfMeCardRightView.this.message.cardGoodsId);
                }
            }
        });
    }

    private void loadImage(){
        // A white background shows while the picture loads; clearing the bitmap first removes a
        // picture left from an earlier message before the new one arrives.
        goodsImage.setBackgroundColor(getResources().getColor(R.color.common_white));
        if(!TextUtils.isEmpty(message.cardImage)) {
            goodsImage.setImageBitmap(null);
            HiGirl.getInstance().getImageWrapper().displayImage(message.cardImage, goodsImage, ImageOptions.picture);
        }
    }
}
