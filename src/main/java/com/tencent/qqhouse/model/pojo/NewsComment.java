/*
 * Serializable comment record with content, author fields nick, head, region and uin, reply fields
 * isreply, replycontent and replynick, and two time values: a String time and a long timestamp.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class NewsComment implements Serializable {

    /**
     * time has a setter but no getter, so it can be set yet not read through this class; timestamp
     * is the readable time value.
     */
    private String time;

    private String content;
    private String head;
    private String id;
    /**
     * isreply is a String rather than a boolean, so no truth value is derived from it here.
     */
    private String isreply;
    private String nick;
    private String region;
    private String replycontent;
    private String replynick;
    /**
     * long with no unit stated; it starts at 0 until set.
     */
    private long timestamp;
    private String uin;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplynick() {
        return replynick;
    }

    public void setReplynick(String replynick) {
        this.replynick = replynick;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
