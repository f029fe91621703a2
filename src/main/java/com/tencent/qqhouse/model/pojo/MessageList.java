package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.Message;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 消息列表
 */
public class MessageList extends BaseResponse implements Serializable {
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 2918507636210683574L;

    /**
     * 消息最后一条ID
     */
    private String lastid;

    /**
     * 是否还有数据
     */
    private int hasmore;

    /**
     * 总条数
     */
    private int rn;

    /**
     * 消息类型
     */
    private int msgtype;

    /**
     * 消息列表
     */
    private Message[] data;

    /**
     * @return 消息最后一条ID
     */
    public String getLastid() {
        // ID of the last message, stored as a string. It may be null since no default is applied.
        return lastid;
    }

    /**
     * @param lastid 消息最后一条ID
     */
    public void setLastid(String lastid) {
        this.lastid = lastid;
    }

    /**
     * @return 是否有更多数据
     */
    public int getHasmore() {
        // A flag held as an int, not a boolean, and returned exactly as set.
        return hasmore;
    }

    /**
     * @param hasmore 是否有更多数据
     */
    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    /**
     * @return 总条数
     */
    public int getRn() {
        return rn;
    }

    /**
     * @param rn 总条数
     */
    public void setRn(int rn) {
        this.rn = rn;
    }

    /**
     * @return 消息类型
     */
    public int getMsgtype() {
        return msgtype;
    }

    /**
     * @param msgtype 消息类型
     */
    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * @return 消息列表
     */
    public Message[] getData() {
        // May be null; the stored array is returned without copying.
        return data;
    }

    /**
     * @param data 消息列表
     */
    public void setData(Message[] data) {
        this.data = data;
    }

}
