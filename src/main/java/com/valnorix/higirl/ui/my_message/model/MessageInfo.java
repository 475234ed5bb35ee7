/*
 * Serializable message holding a numeric type and its text content. Both public fields can be set
 * directly or through the constructor.
 */
package com.valnorix.higirl.ui.my_message.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    public int    type;
    public String content;

    public MessageInfo() {}

    public MessageInfo(int type,String content) {
        this.type=type;
        this.content=content;
    }
}
