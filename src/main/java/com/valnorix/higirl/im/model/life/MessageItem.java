/*
 * Message entry with text, an int timestamp and a nickname, each tagged @b by name.
 */
package com.valnorix.higirl.im.model.life;

import com.valnorix.a.a.b;

public class MessageItem {
    @b(a = "msg")
    public String msg;
    @b(a = "timestamp")
    public int timestamp;
    @b(a = "nickname")
    public String nickname;
}
