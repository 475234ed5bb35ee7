package com.valnorix.higirl.im.event;

/**
 * Session列表的更新事件.
 *
 * 当 添加 或 删除 或 更新 session时,
 * 应该发送此事件通知外界更新Session的内容
 */
public enum SessionUpdateEvent {
    /**
     * Single value, so the event says nothing about which session changed.
     */
    SESSION_UPDATE
}
