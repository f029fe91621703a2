package com.tencent.qqhouse.im.model.net;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * One chat message as the server sends it; timestamp is in seconds.
 */
public class IMMessageNet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;

    private String dialogId;

    private String toUserId;

    private String fromUserId;

    private String content;

    private int dialogType;

    private int sourceType;

    private int isRead;

    private int msgType;

    private long timestamp;

    public String getMessageId() {
        return StringUtils.nullToEmpty(messageId);
    }

    public String getDialogId() {
        return StringUtils.nullToEmpty(dialogId);
    }

    public String getToUserId() {
        return StringUtils.nullToEmpty(toUserId);
    }

    public String getFromUserId() {
        return StringUtils.nullToEmpty(fromUserId);
    }

    public String getContent() {
        return StringUtils.nullToEmpty(content);
    }

    public int getDialogType() {
        return dialogType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
