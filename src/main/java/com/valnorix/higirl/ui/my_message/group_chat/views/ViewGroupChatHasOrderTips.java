/*
 * Shows one line of tip text taken from a group chat message's buy field, URL-decoding it as UTF-8
 * when that succeeds.
 */
package com.valnorix.higirl.ui.my_message.group_chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;

import java.net.URLDecoder;

public class ViewGroupChatHasOrderTips extends LinearLayout {
    private TextView tipsText;
    private Context context;

    public ViewGroupChatHasOrderTips(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewGroupChatHasOrderTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.item_groupchat_enter_exit_tips, this, true);
        tipsText = (TextView) findViewById(R.id.tvtips);
    }

    public GroupChatMessage message;

    /**
     * Stores the message and refreshes the text at once; a null message leaves the current text in
     * place.
     */
    public void setGroupChatMessage(GroupChatMessage msg) {
        message = msg;
        updateTips();
    }

    private void updateTips() {
        if (message == null || tipsText == null) {
            return;
        }

        // A null or empty buy value clears the text, so a reused view does not keep the previous
        // tip.
        if ( TextUtils.isEmpty(message.buy)) {
            tipsText.setText("");

        } else {
            try {
                // "a%20b" and "a+b" both decode to "a b"; a malformed escape such as "%zz" throws,
                // and the catch shows the raw value instead.
                tipsText.setText(URLDecoder.decode(message.buy, "UTF-8"));
            }catch (Exception e){
                tipsText.setText(message.buy);
            }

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
