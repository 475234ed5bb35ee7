/*
 * Wraps a chat history reply whose data key holds a list of ChatMessage.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ChatHistoryResponse
{
    @JsonField(value = "data")
    public List<ChatMessage> data;
}
