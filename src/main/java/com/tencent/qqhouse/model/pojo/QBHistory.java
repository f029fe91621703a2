package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * Q币历史记录
 */
public class QBHistory implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 4672978313848734661L;

    /**
     * 名称
     */
    private String name;

    /**
     * 获得Q币时间
     */
    private String time;

    /**
     * 获得Q币数量
     */
    private String qcoin;

    /**
     * get名称
     *
     * @return name 名称
     */
    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    /**
     * set名称
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * get获得Q币时间
     *
     * @return time 获得Q币时间
     */
    public String getTime() {
        return StringUtils.nullToEmpty(time);
    }

    /**
     * set获得Q币时间
     *
     * @param time 获得Q币时间
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获得Q币数量
     *
     * @return qcoin 获得Q币数量
     */
    public String getScore() {
        // The accessors are named Score but read and write the qcoin field. Code that maps by
        // field name sees qcoin, not score.
        return StringUtils.nullToEmpty(qcoin);
    }

    /**
     * 设置获得Q币数量
     *
     * @param qcoin 获得Q币数量
     */
    public void setScore(String qcoin) {
        // Stores the value as given, null included; getScore maps it on read.
        this.qcoin = qcoin;
    }

}
