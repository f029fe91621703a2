// Stand-in for XG push's "notification clicked" result (com.tencent.android.tpush.XGPushClickedResult):
// it travels in the Intent that the click starts, and XGPushManager.onActivityStarted returns it.
package com.tencent.android.tpush;

import java.io.Serializable;

public class XGPushClickedResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    /**
     * No getter reads actionType in this stub, unlike the library's class, whose getActionType()
     * tells a click from a clear.
     */
    private final int actionType;

    XGPushClickedResult(long msgId, String title, String content, String customContent,
                        int actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
