/*
 * Turns a list of ChatMessage objects into chat rows for a ListView. getItemViewType maps each
 * message's type code and sender to one of fourteen view types, and getView dispatches on that
 * type to a builder that reuses the recycled view or creates one, then binds the message. A
 * message counts as the user's own unless its sender is the account in the given Profile, which
 * friend-side views also receive. Goods and order messages use the own-side view for both senders,
 * and unlisted type codes show a fixed upgrade notice in a text bubble.
 */
package com.valnorix.higirl.ui.my_message.private_chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnorix.higirl.background.model.chat.Profile;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityPrivateBaseChat;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfFriendCardLeftView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfFriendCouponView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfFriendPictureView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfFriendTextView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMeCardRightView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMeCouponView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMeForGoodsInfoView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMeForOrderInfoView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMePictureView;
import com.valnorix.higirl.ui.my_message.private_chat.views.ChatOfMeTextView;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The constructor casts the supplied Context to this activity type, so any other Context
     * throws ClassCastException.
     */
    private ActivityPrivateBaseChat activity;
    /**
     * Held by reference, not copied, so changes made through the caller's reference appear after
     * notifyDataSetChanged.
     */
    private List<ChatMessage> messages;
    private Profile profile;

    /**
     * Values 0 to 13 must stay contiguous and below getViewTypeCount, because ListView keeps a
     * recycled-view pool for each type id.
     */
    private final static int VIEW_TYPE_TEXT_OF_ME = 0;
    private final static int VIEW_TYPE_TEXT_FRIEND = 1;
    private final static int VIEW_TYPE_PICTURE_OF_ME = 2;
    private final static int VIEW_TYPE_PICTURE_FRIEND = 3;
    private final static int VIEW_TYPE_CARD_OF_ME = 4;
    private final static int VIEW_TYPE_CARD_FRIEND = 5;
    private final static int VIEW_TYPE_GOODS_OF_ME = 6;
    private final static int VIEW_TYPE_GOODS_FRIEND = 7;
    private final static int VIEW_TYPE_ORDER_OF_ME = 8;
    private final static int VIEW_TYPE_ORDER_FRIEND = 9;
    private final static int VIEW_TYPE_COUPON_OF_ME = 10;
    private final static int VIEW_TYPE_COUPON_FRIEND = 11;
    private final static int VIEW_TYPE_UNSUPPORTED_OF_ME = 12;
    private final static int VIEW_TYPE_UNSUPPORTED_FRIEND = 13;


    public ChatMessageAdapter(Context context, List<ChatMessage> list, Profile profile) {
        this.activity = (ActivityPrivateBaseChat) context;
        this.profile = profile;
        messages = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives zero rows.
        return (messages == null || messages.isEmpty()) ? 0 : messages.size();
    }

    @Override
    public Object getItem(int location) {
        return getMessage(location);
    }

    public ChatMessage getMessage(int location) {
        // With a null or empty list this returns a fresh ChatMessage whatever the location;
        // otherwise the location goes straight to List.get and must be in range.
        return (messages == null || messages.isEmpty()) ? new ChatMessage() : messages.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType;
        // ListView calls this only for positions below getCount, so the list is non-null here. For
        // example, a type 2 message whose senderId equals the profile's account maps to
        // VIEW_TYPE_PICTURE_FRIEND (3), and the same type from any other sender maps to
        // VIEW_TYPE_PICTURE_OF_ME (2).
        ChatMessage msg = messages.get(position);
        switch (msg.type) {
            case 1:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_TEXT_OF_ME : VIEW_TYPE_TEXT_FRIEND;
                break;
            case 2:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_PICTURE_OF_ME : VIEW_TYPE_PICTURE_FRIEND;
                break;
            case 11:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_CARD_OF_ME : VIEW_TYPE_CARD_FRIEND;
                break;
            case 18:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_COUPON_OF_ME : VIEW_TYPE_COUPON_FRIEND;
                break;
            case 9:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_ORDER_OF_ME : VIEW_TYPE_ORDER_FRIEND;
                break;
            case 8:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_GOODS_OF_ME : VIEW_TYPE_GOODS_FRIEND;
                break;
            default:
                viewType = isSelfMessage(msg) ? VIEW_TYPE_UNSUPPORTED_OF_ME : VIEW_TYPE_UNSUPPORTED_FRIEND;
                break;
        }
        return viewType;
    }

    // 发送者不是对方时即为自己发出的消息
    private boolean isSelfMessage(ChatMessage msg) {
        // The message counts as mine whenever its sender is not the profile's account.
        // senderId must be non-null.
        return !msg.senderId.equals(profile.mls_account_id);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants; a type id at or above this count from
        // getItemViewType breaks view recycling.
        return 14;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes only a convertView that was built for the same view type, so each
        // builder can cast it to its own class. This holds as long as each type id is always drawn
        // with one view class, even where two ids share a class, as the goods pair does.
        ChatMessage chatMessage = messages.get(position);
        final int viewType = getItemViewType(position);
        View v = null;
        if (viewType == VIEW_TYPE_PICTURE_FRIEND) {
            v = buildFriendPictureView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_PICTURE_OF_ME) {
            v = buildMePictureView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_TEXT_FRIEND) {
            v = buildFriendTextView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_TEXT_OF_ME) {
            v = buildMeTextView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_CARD_OF_ME) {
            v = buildMeCardView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_CARD_FRIEND) {
            v = buildFriendCardView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_GOODS_OF_ME || viewType == VIEW_TYPE_GOODS_FRIEND) {
            // Goods messages from both senders, and likewise order messages, use the own-side view
            // classes.
            v = buildMeGoodsInfoView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_ORDER_OF_ME|| viewType == VIEW_TYPE_ORDER_FRIEND) {
            v = buildMeOrderInfoView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_COUPON_OF_ME) {
            v = buildMeCouponView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_COUPON_FRIEND) {
            v = buildFriendCouponView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_UNSUPPORTED_OF_ME) {
            v = buildUnsupportedMeView(convertView, chatMessage);
        } else if (viewType == VIEW_TYPE_UNSUPPORTED_FRIEND){
            v = buildUnsupportedFriendView(convertView, chatMessage);
        }else {
            v = new View(activity);
        }
        return v;
    }

    private View buildUnsupportedMeView(View convertView, ChatMessage chatMessage) {
        ChatOfMeTextView textView;
        if (convertView == null) {
            textView = new ChatOfMeTextView(activity);
        } else {
            textView = (ChatOfMeTextView) convertView;
        }
        // The notice overwrites content on the message object held in the list, so the original
        // content is gone for any later reader of that message.
        chatMessage.content = "当前版本暂不支持查看此消息，快去升级App查看吧。";
        textView.setChatMessage(chatMessage);
        return textView;
    }

    private View buildUnsupportedFriendView(View convertView, ChatMessage chatMessage) {
        ChatOfFriendTextView textView;
        if (convertView == null) {
            textView = new ChatOfFriendTextView(activity, profile);
        } else {
            textView = (ChatOfFriendTextView) convertView;
        }
        // Same overwrite as the own-side variant; the friend bubble is also built with the
        // profile.
        chatMessage.content = "当前版本暂不支持查看此消息，快去升级App查看吧。";
        textView.setChatMessage(chatMessage);
        return textView;
    }

    /**
     * 创建商品消息View
     */
    private View buildMeGoodsInfoView(View convertView, ChatMessage chatMessage) {
        ChatOfMeForGoodsInfoView goodsInfoView;
        if (convertView == null) {
            goodsInfoView = new ChatOfMeForGoodsInfoView(activity);
        } else {
            goodsInfoView = (ChatOfMeForGoodsInfoView) convertView;
        }
        goodsInfoView.setChatMessage(chatMessage);
        return goodsInfoView;
    }

    /**
     * 创建订单消息View
     */
    private View buildMeOrderInfoView(View convertView, ChatMessage chatMessage) {
        ChatOfMeForOrderInfoView orderInfoView;
        if (convertView == null) {
            orderInfoView = new ChatOfMeForOrderInfoView(activity);
        } else {
            orderInfoView = (ChatOfMeForOrderInfoView) convertView;
        }
        orderInfoView.setChatMessage(chatMessage);
        return orderInfoView;
    }

    private View buildFriendCardView(View convertView, ChatMessage chatMessage) {
        ChatOfFriendCardLeftView cardLeftView;
        // Card and coupon views are bound with setData, while text, picture, goods and order views
        // use setChatMessage.
        if (convertView != null) {
            cardLeftView = (ChatOfFriendCardLeftView) convertView;
        } else {
            // Friend-side views are constructed with the profile, while own-side views get only
            // the activity.
            cardLeftView = new ChatOfFriendCardLeftView(activity, profile);
        }
        cardLeftView.setData(chatMessage);
        return cardLeftView;
    }

    private View buildMeCardView(View convertView, ChatMessage chatMessage) {
        ChatOfMeCardRightView cardRightView;
        if (convertView != null) {
            cardRightView = (ChatOfMeCardRightView) convertView;
        } else {
            cardRightView = new ChatOfMeCardRightView(activity);
        }
        cardRightView.setData(chatMessage);
        return cardRightView;
    }

    private View buildFriendPictureView(View convertView, ChatMessage chatMessage) {
        ChatOfFriendPictureView friendPic;
        if (convertView == null) {
            friendPic = new ChatOfFriendPictureView(activity, profile);
        } else {
            friendPic = (ChatOfFriendPictureView) convertView;
        }
        friendPic.setChatMessage(chatMessage);
        return friendPic;
    }

    private View buildMePictureView(View convert, ChatMessage chatMessage) {
        ChatOfMePictureView me;
        if (convert == null) {
            me = new ChatOfMePictureView(activity);
        } else {
            me = (ChatOfMePictureView) convert;
        }
        me.setChatMessage(chatMessage);
        return me;
    }

    private View buildFriendTextView(View convert, ChatMessage chatMessage) {
        ChatOfFriendTextView me;
        if (convert == null) {
            me = new ChatOfFriendTextView(activity, profile);
        } else {
            me = (ChatOfFriendTextView) convert;
        }
        me.setChatMessage(chatMessage);
        return me;
    }

    private View buildMeTextView(View convert, ChatMessage chatMessage) {
        ChatOfMeTextView me;
        if (convert == null) {
            me = new ChatOfMeTextView(activity);
        } else {
            me = (ChatOfMeTextView) convert;
        }
        me.setChatMessage(chatMessage);
        return me;
    }

    private View buildMeCouponView(View convert, ChatMessage chatMessage) {
        ChatOfMeCouponView meCouponView;
        if (convert == null) {
            meCouponView = new ChatOfMeCouponView(activity);
        } else {
            meCouponView = (ChatOfMeCouponView) convert;
        }
        meCouponView.setData(chatMessage);
        return meCouponView;
    }

    private View buildFriendCouponView(View convertView, ChatMessage chatMessage) {
        ChatOfFriendCouponView friendCouponView;
        if (convertView == null) {
            friendCouponView = new ChatOfFriendCouponView(activity, profile);
        } else {
            friendCouponView = (ChatOfFriendCouponView) convertView;
        }
        friendCouponView.setData(chatMessage);
        return friendCouponView;
    }
}
