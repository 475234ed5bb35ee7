package com.valnorix.higirl.background.chat;

import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;

/**
 * Table and column names for stored private chat messages. Its columns array lists the same data
 * columns as the group table, minus im_group_id.
 */
public class PrivateChatMessageContract {
    public static String tableName = "new_private_chat_message";
    public static String cloIdColumn = "clo_id";

    public static String requestIdColumn = "request_id";
    public static String msgIdColumn = "msg_id";
    public static String typeColumn = "type";
    public static String chatToColumn = "chat_to";
    public static String chatFromColumn = "chat_from";
    public static String friendMslIdColumn = "friend_msl_id";
    public static String ctimeColumn = "ctime";
    public static String sourceColumn = "source";
    public static String timestampColumn = "timestamp";
    public static String sendStatusColumn = "send_status";
    public static String jsonDataColumn = "json_data";

    private static final String[] columns = new String[]{
            requestIdColumn,
            msgIdColumn,
            typeColumn,
            chatToColumn,
            chatFromColumn,
            ctimeColumn,
            sourceColumn,
            timestampColumn,
            sendStatusColumn,
            jsonDataColumn
    };

    public static void reset() {
    }

    /**
     * Action names, identical to the group table's. actionFor returns noAction for every message.
     */
    public static String addAction = "addChatMessage";
    public static String updateAction = "updateChatMessage";
    public static String noAction = "nothing";

    public static String actionFor(ChatMessage msg) {
        return noAction;
    }

    public static void handleAction(String action) {
    }

    public static void applyAction(ChatMessage msg) {
    }

}
