/*
 * Feeds a list of group chat messages into a list view. Each position is mapped to one of sixteen
 * row types, from the message type and whether the current user sent it, and getView builds or
 * reuses the matching row class. Every factory follows the same steps: reuse convertView only if
 * it is already that row class, otherwise create one from the activity, then bind the shared group
 * response, the sender account from resolveAccount and the message. The message list and the group
 * response are kept as passed in, not copied, so rows read whatever they hold when drawn. Unknown
 * message types fall back to text rows whose content is replaced with an upgrade prompt.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatCardLeft;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatCardRight;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatEnterExsitTips;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatFirst;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatHasOrderTips;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatLifeRight;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatPictureLeft;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatPictureRight;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatShareOrderLeft;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatShareOrderRight;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatTextLeft;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupChatTextRight;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupCouponLeft;
import com.valnorix.higirl.ui.my_message.group_chat.views.ViewGroupCouponRight;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
    private ActivityGroupChat activity;
    private List<GroupChatMessage> items;
    private GroupChatResponse model;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * The context must be an ActivityGroupChat, since the cast throws ClassCastException
     * otherwise. Every row view is later constructed with this activity.
     */
    GroupChatAdapter(Context context, List<GroupChatMessage> items1, GroupChatResponse model) {
        this.activity = (ActivityGroupChat) context;
        this.model = model;
        this.items = items1;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so no positions are requested from
        // getItemViewType or getView.
        if (items != null && !items.isEmpty()) return items.size();
        return 0;
    }

    public GroupChatMessage getMessage(int position) {
        // Only this accessor falls back to an empty message for a null or empty list;
        // getItemViewType and getView index the list directly.
        if (items != null && !items.isEmpty()) return items.get(position);
        return new GroupChatMessage();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // Maps the message type and whether it was sent by the current user to one of the view types
    @Override
    public int getItemViewType(int position) {
        GroupChatMessage item = items.get(position);
        int type = 7;
        // Types 5, 13 and 14 map to the same row whoever sent them; every other type is split by
        // sender. Example: message type 2 from the current user gives 1 (picture right), from
        // someone else 4 (picture left).
        switch (item.type)
        {
            case 5 :
                type = 6;
            break;
            case 13 :
                type = 8;
            break;
            case 14 :
                type = 9;
                break;
            default:
                if(item.isSelf())
                {
                    // Type 19 only has a current-user row (15); from another sender it falls
                    // through to 12. Any unlisted type becomes 7 or 12, both drawn as unsupported
                    // text rows.
                    if(item.type == 19) type = 15;
                    else if(item.type == 1) type = 0;
                    else if(item.type == 2) type = 1;
                    else if(item.type == 11) type = 2;
                    else if(item.type == 15) type = 10;
                    else if(item.type == 18)   type = 13;
                    else type = 7;
                }
                else
                {
                    if(item.type == 1) type = 3;
                    else if(item.type == 2) type = 4;
                    else if(item.type == 11) type = 5;
                    else if(item.type == 15) type = 11;
                    else if(item.type == 18) type = 14;
                    else type = 12;
                }

            break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to lie in 0 to count minus 1. The
        // largest value returned here is 15, so 16 is the least that works, and adding a row type
        // means raising this.
        return 16;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is recomputed here, and each case below must use the same numbering as
        // getItemViewType. A value with no case would leave view null.
        GroupChatMessage item = items.get(position);
        int type = getItemViewType(position);

        View view = null;
        switch (type)
        {
            case 0:
                view = createTextRightView(convertView, item);
            break;

            case 1:
                view = createPictureRightView(convertView, item);
            break;

            case 2:
                view = createCardRightView(convertView, item);
            break;

            case 3:
                view = createTextLeftView(convertView, item);
            break;

            case 4:
                view = createPictureLeftView(convertView, item);
            break;

            case 5:
                view = createCardLeftView(convertView, item);
            break;

            case 6:
                view = createFirstView(convertView, item);
            break;

            case 7:
                view = createUnsupportedRightView(convertView, item);
            break;

            case 8:
                view = createEnterExistTipsView(convertView, item);
            break;

            case 9:
                view = createHasOrderTipsView(convertView, item);
            break;

            case 10 :
                view = createShareOrderRightView(convertView, item);
            break;

            case 11 :
                view = createShareOrderLeftView(convertView, item);
            break;

            case 12 :
                view = createUnsupportedLeftView(convertView, item);
                break;

            case 13 :
                view = createCouponRightView(convertView, item);
                break;

            case 14 :
                view = createCouponLeftView(convertView, item);
                break;

            case 15 :
                ViewGroupChatLifeRight view1 = null;
                // Case 15 is written inline but follows the same rule as the factories: a
                // convertView of any other class is dropped and a new row is made.
                if(convertView == null || ! (convertView instanceof ViewGroupChatLifeRight)) {
                    view1 = new ViewGroupChatLifeRight(activity);
                }
                else
                {
                    view1 = (ViewGroupChatLifeRight)convertView;
                }

                // Model and account are set before the message, the same order every factory uses.
                view1.setModel(model);
                view1.setAccount(resolveAccount(item));
                view1.setGroupChatMessage(item);
                view = view1;
                break;
        }

        return view;
    }




    /**
     * Fallback for another user's unknown message types (row type 12), drawn with the plain left
     * text row.
     */
    private View createUnsupportedLeftView(View convertView, GroupChatMessage item) {
        ViewGroupChatTextLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupChatTextLeft == false) {
            left = new ViewGroupChatTextLeft(activity);
        }
        else
        {
            left = (ViewGroupChatTextLeft)convertView;
        }

        // Overwrites content on the list item itself, so the original content is replaced for any
        // later reader of this message. The text asks the user to upgrade the app to view it.
        item.content = "当前版本暂不支持查看此消息，快去升级App查看吧。";


        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setGroupChatMessage(item);
        return left;
    }

    /**
     * Same fallback for the current user's unknown message types (row type 7), drawn with the
     * right text row built without the item.
     */
    private View createUnsupportedRightView(View convertView, GroupChatMessage item) {
        ViewGroupChatTextRight right = null;
        if(convertView == null || convertView instanceof ViewGroupChatTextRight == false) {
            right = new ViewGroupChatTextRight(activity);
        }
        else
        {
            right = (ViewGroupChatTextRight)convertView;
        }

        item.content = "当前版本暂不支持查看此消息，快去升级App查看吧。";

        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setGroupChatMessage(item);
        return right;
    }

    /**
     * Own messages use the logged-in account from the HiGirl singleton. Others get a fresh Account
     * filled from the sender id, avatar and name on every call, so nothing is cached between rows.
     */
    private Account resolveAccount(GroupChatMessage item) {
        Account account = null;
        if(item.isSelf()) {
            account = HiGirl.getInstance().getAccount();
        }
        else
        {
            account = new Account();
            account.account_id = item.senderId;
            account.avatar = item.senderAvatar;
            account.nickname = item.senderName;
        }
        return account;
    }

    /**
     * Coupon rows come from message type 18 and bind through setData, not setGroupChatMessage.
     */
    private View createCouponRightView(View convertView, GroupChatMessage item) {
        ViewGroupCouponRight right = null;
        if(convertView == null || convertView instanceof ViewGroupCouponRight == false) {
            right = new ViewGroupCouponRight(activity);
        }
        else
        {
            right = (ViewGroupCouponRight)convertView;
        }

        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setData(item);
        return right;
    }

    private View createCouponLeftView(View convertView, GroupChatMessage item) {
        ViewGroupCouponLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupCouponLeft == false) {
            left = new ViewGroupCouponLeft(activity);
        }
        else
        {
            left = (ViewGroupCouponLeft)convertView;
        }

        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setData(item);
        return left;
    }

    /**
     * Share-order rows come from message type 15.
     */
    private View createShareOrderRightView(View convertView, GroupChatMessage item) {
        ViewGroupChatShareOrderRight right = null;
        if(convertView == null || convertView instanceof ViewGroupChatShareOrderRight == false) {
            right = new ViewGroupChatShareOrderRight(activity);
        }
        else
        {
            right = (ViewGroupChatShareOrderRight)convertView;
        }

        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setGroupChatMessage(item);
        return right;
    }

    private View createShareOrderLeftView(View convertView, GroupChatMessage item) {
        ViewGroupChatShareOrderLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupChatShareOrderLeft == false) {
            left = new ViewGroupChatShareOrderLeft(activity);
        }
        else
        {
            left = (ViewGroupChatShareOrderLeft)convertView;
        }

        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setGroupChatMessage(item);
        return left;
    }

    /**
     * Used for message type 14 from any sender.
     */
    private View createHasOrderTipsView(View convertView, GroupChatMessage item) {
        ViewGroupChatHasOrderTips tips = null;
        if(convertView == null || convertView instanceof ViewGroupChatHasOrderTips == false) {
            tips = new ViewGroupChatHasOrderTips(activity);
        }
        else
        {
            tips = (ViewGroupChatHasOrderTips)convertView;
        }

        tips.setModel(model);
        tips.setAccount(resolveAccount(item));
        tips.setGroupChatMessage(item);
        return tips;
    }

    /**
     * Used for message type 13 from any sender.
     */
    private View createEnterExistTipsView(View convertView, GroupChatMessage item) {

        ViewGroupChatEnterExsitTips tips = null;
        if(convertView == null || convertView instanceof ViewGroupChatEnterExsitTips == false) {
            tips = new ViewGroupChatEnterExsitTips(activity);
        }
        else
        {
            tips = (ViewGroupChatEnterExsitTips)convertView;
        }

        tips.setModel(model);
        tips.setAccount(resolveAccount(item));
        tips.setGroupChatMessage(item);
        return tips;
    }

    /**
     * Used for message type 5 from any sender; binds through setData.
     */
    private View createFirstView(View convertView, GroupChatMessage item) {
        ViewGroupChatFirst first = null;
        if(convertView == null || convertView instanceof ViewGroupChatFirst == false) {
            first = new ViewGroupChatFirst(activity);
        }
        else
        {
            first = (ViewGroupChatFirst)convertView;
        }

        first.setModel(model);
        first.setAccount(resolveAccount(item));
        first.setData(item);
        return first;
    }

    private View createTextRightView(View convertView, GroupChatMessage item) {
        ViewGroupChatTextRight right = null;
        if(convertView == null || convertView instanceof ViewGroupChatTextRight == false) {
            // A new text row also receives the item in its constructor, while a reused one gets it
            // only through setGroupChatMessage below.
            right = new ViewGroupChatTextRight(activity, item);
        }
        else
        {
            right = (ViewGroupChatTextRight)convertView;
        }

        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setGroupChatMessage(item);
        return right;
    }


    /**
     * Picture rows come from message type 2 and bind through setData.
     */
    private View createPictureRightView(View convertView, GroupChatMessage item) {
        ViewGroupChatPictureRight right = null;
        if(convertView == null || convertView instanceof ViewGroupChatPictureRight == false) {
            right = new ViewGroupChatPictureRight(activity);
        }
        else
        {
            right = (ViewGroupChatPictureRight)convertView;
        }
        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setData(item);
        return right;
    }

    /**
     * Card rows come from message type 11.
     */
    private View createCardRightView(View convertView, GroupChatMessage item) {
        ViewGroupChatCardRight right = null;
        if(convertView == null || convertView instanceof ViewGroupChatCardRight == false) {
            right = new ViewGroupChatCardRight(activity);
        }
        else
        {
            right = (ViewGroupChatCardRight)convertView;
        }

        right.setModel(model);
        right.setAccount(resolveAccount(item));
        right.setData(item);
        return right;
    }

    /**
     * Text rows come from message type 1.
     */
    private View createTextLeftView(View convertView, GroupChatMessage item) {
        ViewGroupChatTextLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupChatTextLeft == false) {
            left = new ViewGroupChatTextLeft(activity, item);
        }
        else
        {
            left = (ViewGroupChatTextLeft)convertView;
        }

        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setGroupChatMessage(item);
        return left;
    }

    private View createPictureLeftView(View convertView, GroupChatMessage item) {
        ViewGroupChatPictureLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupChatPictureLeft == false) {
            left = new ViewGroupChatPictureLeft(activity);
        }
        else
        {
            left = (ViewGroupChatPictureLeft)convertView;
        }
        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setData(item);
        return left;
    }

    private View createCardLeftView(View convertView, GroupChatMessage item) {
        ViewGroupChatCardLeft left = null;
        if(convertView == null || convertView instanceof ViewGroupChatCardLeft == false) {
            left = new ViewGroupChatCardLeft(activity);
        }
        else
        {
            left = (ViewGroupChatCardLeft)convertView;
        }

        left.setModel(model);
        left.setAccount(resolveAccount(item));
        left.setData(item);
        return left;
    }




}
