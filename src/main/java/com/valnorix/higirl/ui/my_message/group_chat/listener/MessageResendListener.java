/*
 * Click handler for one group chat message that dispatches on message.type to ActivityGroupChat. A
 * message of type 1, 2, 11, 15, 16 or 18 with status -1 is resent through sendMessage. Sent
 * messages of type 2 open an image preview, 11 the goods detail and 15 the order dialog. Types 5
 * and 19, and any unlisted type, do nothing even at status -1.
 */
package com.valnorix.higirl.ui.my_message.group_chat.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;

import java.io.File;

/**
 * Handles a click on a group chat message: resends it if sending failed,
 * otherwise opens its content where the message type has one.
 */
public class MessageResendListener implements View.OnClickListener {

    private ActivityGroupChat activity;
    private GroupChatMessage message;
    public MessageResendListener(Activity activity, GroupChatMessage message) {
        // The cast throws ClassCastException unless the given activity is an ActivityGroupChat.
        this.activity = (ActivityGroupChat)activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // a status of -1 means sending failed
        if (message.type == 1) {
            if(message.status == -1){
                activity.sendMessage(message);
            }
        } else if (message.type == 2) {
            if(message.status == -1){
                activity.sendMessage(message);

            }else{

                // The local copy is previewed while its file still exists; otherwise the remote
                // imageUrl is used.
                if(!TextUtils.isEmpty(message.imagePath) && new File(message.imagePath).exists()){
                    activity.showImagePreview(message.imagePath);
                } else {
                    activity.showImagePreview(message.imageUrl);
                }
            }

        } else if (message.type == 11) {
            if(message.status == -1){
                activity.sendMessage(message);
            }else{
                activity.openGoodsDetail(message.goodsId);

            }
        } else if (message.type == 16) {
            if(message.status == -1){
                activity.sendMessage(message);
            }
        } else if(message.type == 5){

        } else if (message.type == 15) {
            if(message.status == -1){
                activity.sendMessage(message);
            } else {
                activity.showOrderDialog(message);
            }
        } else if (message.type == 18){
            if(message.status == -1){
                activity.sendMessage(message);
            }
        } else if (message.type == 19){

        }

    }


}
