/*
 * Single-value enum signalling that unread messages exist.
 */
package com.valnorix.higirl.im.event;

public enum UnreadEventType {
    // 有未读消息
    NEW_UNREAD_MESSAGE
}
