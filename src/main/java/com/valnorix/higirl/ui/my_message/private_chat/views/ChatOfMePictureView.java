/*
 * Renders an outgoing picture chat bubble for the logged-in user, with a sending-state indicator
 * and the user's avatar. The constructors store the host activity first, because initView needs it
 * to get the screen width that sizes the square picture. setChatMessage fills the bubble.
 * loadImage and onClick share one source rule: a local file path wins when the file exists, and
 * otherwise the remote url is used. Tapping resends a failed message and otherwise opens a preview
 * of that same source.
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
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;

import java.io.File;

/**
 * Describe:
 * 聊天界面中 聊天双方中的 登录用户 图片 消息View
 */
public class ChatOfMePictureView extends FrameLayout implements View.OnClickListener {
    private ImageView image;

    private TextView sendTime;

    private ImageView avatar;

    private View chatContent;
    private ImageView designerIcon;
    private TextView chatFrom;

    private LinearLayout timeLayout;
    private LinearLayout sendingLayout;//发送状态
    private ProgressBar sendingProgress;
    private ImageView sendFailedIcon;

    /**
     * Last bound message, read both by loadImage and by the click handler.
     */
    private ChatMessage message;
    private Account account;

    private View container;

    private ActivityPrivateBaseChat chatActivity;

    public ChatOfMePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Assigned before initView, because initView passes chatActivity to getScreenWidth and
        // would hand it null otherwise; the cast fails for a context that is not an
        // ActivityPrivateBaseChat.
        chatActivity = (ActivityPrivateBaseChat) context;
        initView(context);
    }

    public ChatOfMePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chatActivity = (ActivityPrivateBaseChat) context;
        initView(context);
    }

    public ChatOfMePictureView(Context context) {
        super(context);
        chatActivity = (ActivityPrivateBaseChat) context;
        initView(context);
    }

    private void initView(Context context) {
        account = HiGirl.getInstance().getAccount();

        LayoutInflater.from(context).inflate(R.layout.view_chat_send_pic_msg, this, true);
        image = (ImageView) findViewById(R.id.imageView);
        chatContent = findViewById(R.id.chat_content);

        chatFrom = (TextView) findViewById(R.id.chat_from);
        chatFrom.setVisibility(GONE);
        sendTime = (TextView) findViewById(R.id.chat_send_time);

        avatar = (ImageView) findViewById(R.id.ivAvatar);

        designerIcon = (ImageView) findViewById(R.id.ivDesigner);
        designerIcon.setVisibility(GONE);

        container = findViewById(R.id.maxContainer);
        // Registered once here; onClick reads the message field, so it follows later binds without
        // re-registering.
        container.setOnClickListener(this);

        timeLayout = (LinearLayout) findViewById(R.id.timeLL);//时间布局
        sendingLayout = (LinearLayout) findViewById(R.id.chat_sending);
        sendingProgress = (ProgressBar) findViewById(R.id.chat_sending_progress);
        sendFailedIcon = (ImageView) findViewById(R.id.send_filed);


        //设置图片显示宽高
        int width = CommonUtils.getScreenWidth(chatActivity);

        // Integer division comes first: a 1080-pixel-wide screen gives 1080/7 = 154, times 4 = a
        // 616-pixel square.
        int VIEW_WIDTH_IMGAE = width/7*4;// 默认图片宽高为： (屏幕宽度/7)*4

        // The inflated params are reused, so only the size changes and the other layout attributes
        // stay.
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = VIEW_WIDTH_IMGAE;
        params.height = VIEW_WIDTH_IMGAE;
        image.setLayoutParams(params);

    }


    private void loadImage(){
        // The white background is set before the early return, so a message with neither source
        // still gets a blank white square.
        image.setBackgroundColor(getResources().getColor(R.color.common_white));
        if(TextUtils.isEmpty(message.imageUrl) && TextUtils.isEmpty(message.imagePath)) {
            return;
        }

        // A non-empty path whose file exists is loaded from disk; a path whose file is missing
        // falls back to imageUrl, which may itself be empty.
        if (!TextUtils.isEmpty(message.imagePath)) {
            File file = new File(message.imagePath);
            if (file.exists()) {//path存在 且有效
                HiGirl.getInstance().getImageWrapper().displayImage(message.imagePath, image, ImageOptions.picture);
            } else {
                HiGirl.getInstance().getImageWrapper().displayImage(message.imageUrl, image, ImageOptions.picture);
            }
        } else {
            HiGirl.getInstance().getImageWrapper().displayImage(message.imageUrl, image, ImageOptions.picture);
        }
    }

    //显示图片
    public void setChatMessage(ChatMessage message){
        // A null message is ignored and the previous content stays.
        if(message != null) {
            this.message = message;

            // Status -1 means failed, 0 sending and 1 sent; any other value leaves the visibility
            // from the previous bind as it was.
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


            loadImage();

            sendTime.setText(CommonUtils.formatDateOrTime(message.createTime));

            // An empty avatar url shows the bundled default picture instead of starting a load.
            if (TextUtils.isEmpty(account.avatar)) {
                avatar.setImageResource(R.drawable.icon_default_user);
            } else {
                HiGirl.getInstance().getImageWrapper().displayImage(account.avatar, avatar, ImageOptions.avatar);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maxContainer:

                // A failed message is resent and the handler returns, so a failed picture never
                // opens a preview.
                if(message.sendStatus == -1) {
                    chatActivity.resendMessage(message);
                    return;
                }
                // The preview follows the same choice as loadImage: an existing local file first,
                // then the url; when neither applies, the click does nothing.
                if (!TextUtils.isEmpty(message.imagePath))   {
                    File file = new File(message.imagePath);
                    if (file.exists()) {//path存在 且有效
                        chatActivity.showPhotoPreview(message.imagePath);
                        return;
                    }
                }

                if (!TextUtils.isEmpty(message.imageUrl)) {
                    chatActivity.showPhotoPreview(message.imageUrl);
                }

                break;
        }

    }
}
