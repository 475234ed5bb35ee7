package com.valnorix.higirl.ui.my_message.group_chat;
public class GroupChatMessage {
}
