/*
 * Serializable message record with content, datetime, msgid and readstatus strings and a long
 * redDotCount.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class MessageSwitch implements Serializable {

    private String content;
    private String datetime;
    /**
     * msgid and readstatus have only getters, so this class's methods cannot change them.
     */
    private String msgid;
    private String readstatus;
    /**
     * Starts at 0 and changes only through setRedDotCount.
     */
    private long redDotCount;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public long getRedDotCount() {
        return redDotCount;
    }

    public void setRedDotCount(long redDotCount) {
        this.redDotCount = redDotCount;
    }
}
