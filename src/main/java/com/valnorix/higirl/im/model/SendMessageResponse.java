/*
 * Holds a send result: an int sendStatus, a msg text and a data list of ChatMessage.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class SendMessageResponse
{
    @JsonField(value = "sendStatus")
    public int sendStatus;

    @JsonField(value = "msg")
    public String msg;

    @JsonField(value = "data")
    public List<ChatMessage> data;
}
