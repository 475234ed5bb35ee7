// Plain stand-in for host SDK XG push (Tencent): a pass-through (text) push message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The custom key/value pairs as JSON text. */
    public String getCustomContent() {
        return customContent;
    }
}
