/*
 * A list row for one chat Encounter, inflated from view_message_item inside a SwipeLayout.
 * setEncounter binds the avatar, name, time, last message, unread indicator, group icon, top
 * marker and VIP mark. The avatar is reloaded only when its URL changes between binds. Taps, trash
 * taps and long presses are passed to an optional ItemActionListener, and every callback is
 * skipped when no listener is set.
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
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.im.widget.BadgeView;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.widget.swipe.SwipeLayout;

public class MessageItemView extends FrameLayout implements View.OnClickListener {
    public SwipeLayout swipeLayout;
    public ImageView avatarView;
    public View avatarMark;
    public TextView nickNameView;
    public TextView lastTimeView;
    public TextView lastMessageView;
    public TextView unreadCountView;
    public ImageView groupIcon;
    public View trashView;
    public View topView;
    public BadgeView badgeView;

    private Encounter encounter;
    private ItemActionListener listener;
    /**
     * The avatar URL from the previous bind, compared by avatarChanged so a reused row does not
     * reload the same image.
     */
    private String avatarUrl = "";

    /**
     * Callbacks for the row. Each one receives the Encounter most recently bound, which is null
     * before the first setEncounter.
     */
    public interface ItemActionListener {
        public void onItemClick(Encounter encounter);
        public void onTrashClick(Encounter encounter);
        void onItemLongClick(View view, Encounter encounter);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_message_item, this, true);
        swipeLayout = (SwipeLayout)findViewById(R.id.swipe);
        avatarView = (ImageView)findViewById(R.id.avatar);
        nickNameView = (TextView)findViewById(R.id.nickName);
        lastTimeView = (TextView)findViewById(R.id.lastTime);
        lastMessageView = (TextView)findViewById(R.id.lastMessage);
        unreadCountView = (TextView)findViewById(R.id.notRedCount);
        groupIcon = (ImageView)findViewById(R.id.iconGroup);
        avatarMark = findViewById(R.id.iv_avatar_mark);
        trashView = findViewById(R.id.trash);
        topView = findViewById(R.id.topView);

        topView.setOnClickListener(this);
        trashView.setOnClickListener(this);
        // A long press is reported as consumed even when no listener is set, so it never falls
        // through to a click.
        swipeLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    listener.onItemLongClick(v, encounter);
                }
                return true;
            }
        });
        setOnClickListener(this);
        // The badge is attached to the avatar and shows unread counts for non-group rows only.
        badgeView = new BadgeView(context);
        badgeView.setTargetView(avatarView);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * The entry whose chat_id is "life_entry" always shows a fixed icon. For other rows, the image
     * loader runs only when avatarChanged reports a difference, and an empty avatar is passed as
     * an empty URL.
     */
    public void setEncounter(Encounter encounter) {
        this.encounter = encounter;

        if ("life_entry".equals(encounter.chat_id)) {
            avatarView.setImageResource(R.drawable.icon_life);
        } else if(avatarChanged()) {
            if (TextUtils.isEmpty(encounter.chat_avatar)) {
                HiGirl.getInstance().getImageWrapper().displayImage("", avatarView, ImageOptions.avatarOptions);
            } else {
                HiGirl.getInstance().getImageWrapper().displayImage(encounter.chat_avatar, avatarView, ImageOptions.avatarOptions);
            }
        }
        // Stored after the image decision, so the next bind compares against this value.
        this.avatarUrl = encounter.chat_avatar;

        if (!TextUtils.isEmpty(encounter.chat_name)) {
            nickNameView.setText(encounter.chat_name);
        } else {
            nickNameView.setText("");
        }

        // A create_at of 0 blanks the time. Group rows (msg_type "1") use formatTimeSmart, and all
        // others pass the number as a string to FormatUtils.formatTime.
        if (encounter.create_at != 0) {
            if ("1".equals(encounter.msg_type)) {
                lastTimeView.setText(CommonUtils.formatTimeSmart(encounter.create_at));
            } else {
                lastTimeView.setText(FormatUtils.formatTime("" + encounter.create_at));
            }
        } else {
            lastTimeView.setText("");
        }

        if (!TextUtils.isEmpty(encounter.content)) {
            lastMessageView.setText(encounter.content);
        } else {
            lastMessageView.setText("");
        }

        // Group rows never show the badge. The unread view turns INVISIBLE rather than GONE at
        // zero, so the row layout keeps its space.
        if ("1".equals(encounter.msg_type)) {
            groupIcon.setVisibility(View.VISIBLE);
            badgeView.setVisibility(GONE);

            if (encounter.unReadCount > 0) {
                unreadCountView.setVisibility(View.VISIBLE);
            } else {
                unreadCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Non-group rows: 0 hides every indicator, 1 to 99 shows the number on the badge (5
            // shows "5"), and above 99 the badge is hidden and the separate unread view is shown
            // instead (150 shows no number on the badge).
            unreadCountView.setVisibility(GONE);
            if(encounter.unReadCount == 0) {
                badgeView.setVisibility(GONE);
            } else if(encounter.unReadCount > 99) {
                badgeView.setVisibility(GONE);
                unreadCountView.setVisibility(VISIBLE);
            } else {
                badgeView.setVisibility(VISIBLE);
                badgeView.setText(String.valueOf(encounter.unReadCount));
            }
            groupIcon.setVisibility(View.GONE);
        }

        if (encounter.ishigospeciel) {
            topView.setVisibility(VISIBLE);
        } else {
            topView.setVisibility(GONE);
        }

        avatarMark.setVisibility(encounter.vipLevel > 0 ? VISIBLE : GONE);
    }

    /**
     * True when either URL is empty or the two differ, so an empty URL is always treated as
     * changed and reloaded.
     */
    private boolean avatarChanged() {
        if(TextUtils.isEmpty(avatarUrl) || TextUtils.isEmpty(encounter.chat_avatar) || !avatarUrl.equals(encounter.chat_avatar)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onClick(View v) {
        // A trash tap calls swipeLayout.e() before notifying the listener. Taps on topView and on
        // the row itself both report onItemClick.
        if(v.getId() == R.id.trash) {
            if(listener != null) {
                swipeLayout.e();
                listener.onTrashClick(encounter);
            }
        } else if(v.getId() == R.id.topView) {
            if(listener != null) {
                listener.onItemClick(encounter);
            }
        } else {
            if(listener != null) {
                listener.onItemClick(encounter);
            }
        }
    }
}
