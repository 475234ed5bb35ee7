/*
 * Wraps a reply whose data key holds a list of ChatMessage, like ChatHistoryResponse.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ChatMessageListResponse
{
    @JsonField(value = "data")
    public List<ChatMessage> data;
}
