package com.valnorix.higirl.ui.my_message.private_chat;
public class ChatMessage {
}
