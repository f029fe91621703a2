package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * 积分历史记录
 */
public class MyGradeHistory implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -6082200937156137791L;

    /**
     * 积分获取方式
     */
    private String type;

    /**
     * 获取积分时间
     */
    private String date;

    /**
     * 获取的积分多少
     */
    private String scores;

    /**
     * get积分获取方式
     *
     * @return type 积分获取方式
     */
    public String getType() {
        // Passes through StringUtils.nullToEmpty, so MyLotteryAndGradeHistory copies the mapped
        // value rather than a raw null.
        return StringUtils.nullToEmpty(type);
    }

    /**
     * set积分获取方式
     *
     * @param type 积分获取方式
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * get获取积分时间
     *
     * @return date 获取积分时间
     */
    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    /**
     * set获取积分时间
     *
     * @param date 获取积分时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取获得积分多少
     *
     * @return scores 获得积分多少
     */
    public String getScores() {
        // The score amount is kept as text; parse it before comparing or summing.
        return StringUtils.nullToEmpty(scores);
    }

    /**
     * 设置获得积分多少
     *
     * @param scores 获得积分多少
     */
    public void setScores(String scores) {
        this.scores = scores;
    }

}
