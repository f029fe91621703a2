package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

/**
 * 公积金贷款、商贷计算
 */
public class InterestInfo implements Serializable {
    /**
     * 序列化版本
     */
    private static final long serialVersionUID = 6245935972405102670L;

    /**
     * 消息错误
     */
    private String info;

    /**
     * 公积金贷款
     */
    private InterestData gjj;

    /**
     * 商贷
     */
    private InterestData sd;

    /**
     * get消息错误
     *
     * @return 消息错误
     */
    public String getInfo() {
        // Returned as stored and may be null. Unlike the string getters in Keyword, it does not
        // pass through StringUtils.nullToEmpty.
        return info;
    }

    /**
     * set消息错误
     *
     * @param info 消息错误
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * get公积金贷款计算数据
     *
     * @return 公积金贷款计算数据
     */
    public InterestData getGjj() {
        // Returned as stored. It is null when nothing was set, independent of sd.
        return gjj;
    }

    /**
     * set公积金贷款计算数据
     *
     * @param gjj 公积金贷款计算数据
     */
    public void setGjj(InterestData gjj) {
        this.gjj = gjj;
    }

    /**
     * get商贷计算数据
     *
     * @return 商贷数据
     */
    public InterestData getSd() {
        // Same as gjj: no default, so this may be null even when gjj is set.
        return sd;
    }

    /**
     * set商贷计算数据
     *
     * @param sd 商贷数据
     */
    public void setSd(InterestData sd) {
        this.sd = sd;
    }
}
