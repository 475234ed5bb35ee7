/*
 * A row in the friend-search results that shows the other side of a ChatMessage, meaning the
 * recipient when the current account sent it and the sender otherwise. setFriend binds the avatar,
 * name and a preview of the last message, with fallback text for missing values. A tap works out
 * the peer account with selectPeerAccount and opens a private chat. When data is missing, it shows
 * a toast instead.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.model.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromFriendSearch;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;

public class SearchFriendItemView extends FrameLayout implements View.OnClickListener {
    public ImageView avatarView;
    public TextView nickNameView;
    public TextView lastMessageView;

    private ChatMessage friendItem;
    private BaseActivity activity;

    public SearchFriendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SearchFriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchFriendItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be a BaseActivity; inflating this view with any other context throws
        // ClassCastException.
        activity = (BaseActivity)context;
        LayoutInflater.from(context).inflate(R.layout.view_search_friend_item, this, true);
        avatarView = (ImageView)findViewById(R.id.avatar);
        nickNameView = (TextView)findViewById(R.id.nickName);
        lastMessageView = (TextView)findViewById(R.id.lastMessage);

        setOnClickListener(this);
    }

    /**
     * A null message is ignored, so the row keeps whatever it showed before.
     */
    public void setFriend(ChatMessage friend) {
        if(friend != null) {
            this.friendItem = friend;

            // Decides which side is shown: if the sender is the current account, the recipient's
            // avatar and name are used, otherwise the sender's. A null side gives a null avatar
            // and name.
            boolean fromSelf = friend.userFrom != null && isSelf(friend.userFrom.accountId);
            String avatarUrl = fromSelf ? (friend.userTo != null ? friend.userTo.avatar : null)
                    : (friend.userFrom != null ? friend.userFrom.avatar : null);
            HiGirl.getInstance().getImageWrapper().displayImage(avatarUrl, avatarView, ImageOptions.avatarOptions);

            String name = fromSelf ? (friend.userTo != null ? friend.userTo.name : null)
                    : (friend.userFrom != null ? friend.userFrom.name : null);
            if(!TextUtils.isEmpty(name)) {
                nickNameView.setText(name);
            } else {
                nickNameView.setText("暂无名字");
            }

            String content = "";
            // Types 1 and anything not listed show the message text if present. Types 2, 8, 9 and
            // 11 show fixed bracketed labels instead of text.
            switch(friend.type) {
                case 1:
                    if(friend.data != null && !TextUtils.isEmpty(friend.data.text)) {
                        content = friend.data.text;
                    }
                    break;
                case 2:
                    content = "[图片]";
                    break;
                case 8:
                    content = "[商品]";
                    break;
                case 9:
                    content = "[订单]";
                    break;
                case 11:
                    content = "[卡片]";
                    break;
                default:
                    if(friend.data != null && !TextUtils.isEmpty(friend.data.text)) {
                        content = friend.data.text;
                    }
                    break;
            }
            // An empty preview, for example a type-1 message with no text, is replaced by the
            // fixed placeholder.
            if(!TextUtils.isEmpty(content)) {
                lastMessageView.setText(content);
            } else {
                lastMessageView.setText("暂无聊天信息");
            }
        }
    }

    /**
     * Compares against the logged-in account's id, so a null argument gives false.
     */
    public boolean isSelf(String accountOne) {
        return HiGirl.getInstance().getAccount().account_id.equals(accountOne);
    }

    /**
     * Returns the first id unless it is the current account. For current account "A", ("A", "B")
     * gives "B" and ("C", "B") gives "C".
     */
    public String selectPeerAccount(String accountOne, String accountTwo) {
        return !HiGirl.getInstance().getAccount().account_id.equals(accountOne) ? accountOne : accountTwo;
    }

    @Override
    public void onClick(View v) {
        // A chat opens only when the message and both account ids are present and non-empty;
        // otherwise the incomplete-data toast is shown.
        if(friendItem != null &&
                friendItem.userFrom != null && !TextUtils.isEmpty(friendItem.userFrom.accountId) &&
                friendItem.userTo != null && !TextUtils.isEmpty(friendItem.userTo.accountId)) {
            String peer = selectPeerAccount(friendItem.userFrom.accountId, friendItem.userTo.accountId);
            if(!TextUtils.isEmpty(peer)) {
                ActivityChatFromFriendSearch.start(activity, peer);
            } else {
                AppToast.showShortToast("没有该朋友~");
            }
        } else {
            AppToast.showShortToast("聊天信息不完整~");
        }
    }
}
