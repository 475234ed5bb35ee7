/*
 * Renders the introduction item shown when a user enters a group chat, built from the JSON carried
 * in a message's content. setData parses that JSON and writes the group and sender ids back into
 * the message. It fills a welcome bubble and then hides it, and fills an intro card with the group
 * picture, title, half-width description and a row of tag views. setModel and setAccount must be
 * called before setData, because setData hands the stored model and account to the avatar's click
 * listener.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.group_chat.listener.GroupChatEnterListener;
import com.valnorix.higirl.ui.my_message.group_chat.listener.MessageResendListener;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.widget.views.DynamicViewGroup;
import com.valnorix.higirl.widget.views.GroupTagView;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupChatFirst extends LinearLayout {
    /**
     * Kept so setData can cast it to Activity for the listeners and read colours from its
     * resources.
     */
    private Context context;

    public ViewGroupChatFirst(Context context) {
        super(context);
        init(context);
    }

    public ViewGroupChatFirst(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ViewGroupChatFirst(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Public so callers can reach the inflated child views directly; every one of them is assigned
     * in init from the inflated layout.
     */
    public View leftItem;
    public ImageView avatar;
    public TextView fromText;
    public TextView contentText;

    public  TextView sendTimeText;

    public  View introItem;
    public  ImageView roomImage;
    public  TextView titleText;
    public  TextView introText;
    public  DynamicViewGroup tagContainer;



    private void init(Context context) {
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.include_first_entor_group_chat, this, true);


        leftItem = findViewById(R.id.item_chat_msg_group_left);
        avatar = (ImageView) findViewById(R.id.ivAvatar);
        fromText = (TextView) findViewById(R.id.chat_from);
        contentText = (TextView) findViewById(R.id.chat_text);
        sendTimeText = (TextView) findViewById(R.id.chat_send_time);


        introItem =findViewById(R.id.item_group_room_intro);
        roomImage = (ImageView) findViewById(R.id.iv_grouproom);
        titleText = (TextView) findViewById(R.id.group_title);
        introText =(TextView) findViewById(R.id.group_intro);
        tagContainer = (DynamicViewGroup) findViewById(R.id.brandTags);


    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * message.content must be a JSON object; if parsing throws, the stack trace is printed and no
     * view is touched, so the item keeps whatever a previous bind showed. optString yields an
     * empty string for any missing key.
     */
    public void setData(final GroupChatMessage message) {

        try {
            JSONObject object = new JSONObject(message.content);

            String id = object.optString("id");
            String group_id = object.optString("group_id");
            String group_name = object.optString("group_name");
            String group_desc = object.optString("group_desc");
            String group_tags = object.optString("group_tags");
            String group_header = object.optString("group_header");
            String account_id = object.optString("account_id");
            String shop_id = object.optString("shop_id");
            String shop_logo = object.optString("shop_logo");
            String shop_name = object.optString("shop_name");
            String goods_number = object.optString("goods_number");



            // Written back before the listener below is built, so GroupChatEnterListener receives
            // the message with these ids already set.
            message.groupId = group_id;
            message.senderId = account_id;
            HiGirl.getInstance().getImageWrapper().displayImage(TextUtils.isEmpty(shop_logo) ? "" : shop_logo, avatar, ImageOptions.AVATAR);
            // Casts the stored context, so this view must be hosted by an Activity; model and
            // account are null unless their setters ran first.
            avatar.setOnClickListener(new GroupChatEnterListener((Activity) context, message,model,account));

            if(TextUtils.isEmpty(group_name)){
                group_name="";
            }
            if(TextUtils.isEmpty(shop_name)){
                shop_name="";
            }
            // Builds the welcome sentence from the group and shop names, with blank names already
            // replaced by empty strings above.
            contentText.setText("欢迎你加入"+group_name+"买手圈，我是买手"+shop_name);
            contentText.setTextColor(context.getResources().getColor(R.color.common_666666));


            if (TextUtils.isEmpty(shop_name)) {
                fromText.setText("");
            } else {
                fromText.setText(shop_name);

            }
            // The welcome bubble is filled above but every part of it is hidden here, so only the
            // intro card below is visible.
            leftItem.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
            fromText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            sendTimeText.setVisibility(View.GONE);



            HiGirl.getInstance().getImageWrapper().displayImage(TextUtils.isEmpty(group_header) ? "" : group_header, roomImage, ImageOptions.ROOM);
            // With no group name a fixed placeholder title is shown instead.
            if (TextUtils.isEmpty(group_name)) {
                titleText.setText("群标题");

            } else {
                titleText.setText(group_name);

            }
            if(TextUtils.isEmpty(group_desc)){
                introText.setText("");
            }else{
                // Full-width letters, digits and spaces in the description are shown as their
                // ASCII forms.
                introText.setText(toHalfWidth(group_desc));
            }
            String tag=TextUtils.isEmpty(group_tags) ? "" : group_tags;
            // Clears the tags of any earlier bind so that rebinding does not add to them.
            tagContainer.removeAllViewsInLayout();
            // For "a,b,c" this gives three tags, and trailing empty pieces are dropped, so "a,b,"
            // gives two; an empty string still gives one empty element, which adds one tag view
            // with empty text.
            String[] tagArrays = tag.split(",");

            if (tagArrays != null && tagArrays.length > 0) {
                for (int i = 0; i < tagArrays.length; i++) {
                    GroupTagView tagView = new GroupTagView(context);
                    tagView.setString(tagArrays[i]);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Only the last tag shows both points; with three tags, indexes 0 and 1 show
                    // the front point only and index 2 shows both.
                    if (i == tagArrays.length-1) {

                        tagView.frontPoint.setVisibility(View.VISIBLE);
                        tagView.behindPoint.setVisibility(View.VISIBLE);
                    } else {
                        tagView.frontPoint.setVisibility(View.VISIBLE);
                        tagView.behindPoint.setVisibility(View.GONE);
                    }

                    tagContainer.addView(tagView, params);
                }
            }



            // Tapping the card hands this message to MessageResendListener.
            introItem.setOnClickListener(new MessageResendListener((Activity) context, message));



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps the full-width space U+3000 to ASCII space and U+FF01..U+FF5E to U+0021..U+007E by
     * subtracting 65248; for example 'Ａ' (65313) becomes 'A' (65). Every other character is
     * returned unchanged, and src must not be null.
     */
    public static String toHalfWidth(String src) {
        char[] chars = src.toCharArray();
        for (int i = 0 ; i < chars.length ; i++) {
            if (chars[i] == 12288) {                                    //全角空格
                chars[i] = 32;                                          //半角空格
                continue;
            }
            // Both bounds are exclusive, so the shifted range is 65281 to 65374.
            if (chars[i] > 65280 && chars[i] < 65375) {                 //除空格以外的全角字符
                chars[i] -= 65248;
            }
        }
        return new String(chars);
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
