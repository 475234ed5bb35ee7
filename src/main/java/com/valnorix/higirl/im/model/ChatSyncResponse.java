/*
 * Wraps a sync reply; its data key holds the list of ChatMessage.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ChatSyncResponse {
    @JsonField(value = "data")
    public List<ChatMessage> data;
}
