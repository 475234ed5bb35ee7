package com.valnorix.higirl.ui.my_message.model;
public class ChatMessage {
}
