/*
 * Merges lottery-ticket and points history entries into one row type with type, date and info
 * fields. Each of the two constructors copies these fields from its source record. The getters
 * turn null fields into empty strings, so display code can read any of the three without null
 * checks.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * 奖券、积分历史记录
 */
public class MyLotteryAndGradeHistory implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -6246807473914776873L;

    /**
     * 获取方式
     */
    private String type;

    /**
     * 获取时间
     */
    private String date;


    /**
     * 奖券信息或积分多少
     */
    private String info;

    /**
     * Copies from a lottery record. Info takes getPrizeinfo, which, unlike getType and getDate
     * there, has no empty-string fallback, so the field may hold null, though getInfo still
     * returns an empty string. A null argument throws NullPointerException.
     */
    public MyLotteryAndGradeHistory(MyLotteryHistory myLotteryHistory) {
        this.type = myLotteryHistory.getType();
        this.date = myLotteryHistory.getDate();
        this.info = myLotteryHistory.getPrizeinfo();
    }

    /**
     * Copies from a points record. The score text arrives already converted to an empty string
     * when null, because getScores applies that fallback.
     */
    public MyLotteryAndGradeHistory(MyGradeHistory gradeHistory) {
        this.type = gradeHistory.getType();
        this.date = gradeHistory.getDate();
        this.info = gradeHistory.getScores();
    }

    /**
     * get获取方式
     *
     * @return type 获取方式
     */
    public String getType() {
        return StringUtils.nullToEmpty(type);
    }

    /**
     * set获取方式
     *
     * @param type 获取方式
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * get获取时间
     *
     * @return date 获取时间
     */
    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    /**
     * set获取时间
     *
     * @param date 获取时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取奖券信息或积分多少
     *
     * @return info 奖券信息或积分多少
     */
    public String getInfo() {
        return StringUtils.nullToEmpty(info);
    }

    /**
     * 设置奖券信息或积分多少
     *
     * @param info 奖券信息或积分多少
     */
    public void setInfo(String info) {
        this.info = info;
    }

}
