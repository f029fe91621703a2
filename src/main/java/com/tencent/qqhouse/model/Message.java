/*
 * Serializable record of five String fields, each with a setter that stores the given value
 * unchanged. Four getters return their field through StringUtils.nullToEmpty, while getMsgUreadNum
 * returns its field directly.
 */
package com.tencent.qqhouse.model;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization treat stored instances as compatible while
     * the field names and types stay the same.
     */
    private static final long serialVersionUID = 2432309951945235561L;
    private String MsgAvarUrl;
    private String MsgContent;
    private String MsgName;
    private String MsgUpdateTime;
    private String MsgUreadNum;

    public String getMsgAvarUrl() {
        return StringUtils.nullToEmpty(this.MsgAvarUrl);
    }

    public void setMsgAvarUrl(String MsgAvarUrl) {
        this.MsgAvarUrl = MsgAvarUrl;
    }

    public String getMsgName() {
        return StringUtils.nullToEmpty(this.MsgName);
    }

    public void setMsgName(String MsgName) {
        this.MsgName = MsgName;
    }

    public String getMsgContent() {
        return StringUtils.nullToEmpty(this.MsgContent);
    }

    public void setMsgContent(String MsgContent) {
        this.MsgContent = MsgContent;
    }

    public String getMsgUpdateTime() {
        return StringUtils.nullToEmpty(this.MsgUpdateTime);
    }

    public void setMsgUpdateTime(String MsgUpdateTime) {
        this.MsgUpdateTime = MsgUpdateTime;
    }

    /**
     * Unlike the other getters, this returns the field as stored without StringUtils.nullToEmpty,
     * so a null set here comes back as null.
     */
    public String getMsgUreadNum() {
        return this.MsgUreadNum;
    }

    public void setMsgUreadNum(String MsgUreadNum) {
        this.MsgUreadNum = MsgUreadNum;
    }
}
