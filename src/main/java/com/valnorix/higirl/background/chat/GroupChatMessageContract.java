/*
 * Names the database table and columns for group chat messages, and defines the action strings
 * used to decide whether a message is added, updated or left alone. Each column name is a public
 * static field, and the private columns array gathers the data columns from those fields.
 */
package com.valnorix.higirl.background.chat;

import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;

public class GroupChatMessageContract {
    public static String tableName = "new_group_chat_message";
    public static String cloIdColumn = "clo_id";

    public static String requestIdColumn = "request_id";
    public static String msgIdColumn = "msg_id";
    public static String typeColumn = "type";
    public static String chatToColumn = "chat_to";
    public static String chatFromColumn = "chat_from";
    public static String imGroupIdColumn = "im_group_id";
    public static String ctimeColumn = "ctime";
    public static String sourceColumn = "source";
    public static String timestampColumn = "timestamp";
    public static String sendStatusColumn = "send_status";
    public static String jsonDataColumn = "json_data";

    /**
     * This array is built from the fields above when the class loads, so reassigning a public
     * column field later does not change it. It holds eleven names, including imGroupIdColumn but
     * not cloIdColumn.
     */
    private static final String[] columns = new String[]{
            requestIdColumn,
            msgIdColumn,
            typeColumn,
            chatToColumn,
            chatFromColumn,
            imGroupIdColumn,
            ctimeColumn,
            sourceColumn,
            timestampColumn,
            sendStatusColumn,
            jsonDataColumn
    };

    public static void reset() {
    }

    /**
     * addAction and updateAction carry the same strings as PrivateChatMessageContract, so an
     * action value alone does not tell which table it belongs to.
     */
    public static String addAction = "addChatMessage";
    public static String updateAction = "updateChatMessage";
    public static String noAction = "nothing";

    public static String actionFor(GroupChatMessage msg) {
        return noAction;
    }

    public static void handleAction(String action) {
    }

    public static void applyAction(GroupChatMessage msg) {

    }

}
