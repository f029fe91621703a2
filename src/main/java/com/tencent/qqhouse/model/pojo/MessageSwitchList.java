package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 消息开关列表
 */
public class MessageSwitchList extends BaseResponse implements Serializable {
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
     * 消息开关列表
     */
    private MessageSwitch[] data;

    /**
     * @return 消息最后一条ID
     */
    public String getLastid() {
        // Same fields as MessageList apart from the element type of data. The two classes are
        // unrelated, so a change to one is not shared.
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
        // Int flag rather than boolean, returned exactly as set; 0 when never set.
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
     * @return 消息开关列表
     */
    public MessageSwitch[] getData() {
        // May be null; the stored array is returned without copying.
        return data;
    }

    /**
     * @param data 消息开关列表
     */
    public void setData(MessageSwitch[] data) {
        this.data = data;
    }

}
