package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

/**
 * 奖券历史记录
 */
public class MyLotteryHistory implements Serializable {

    /**
     * 序列化标识
     */
    private static final long serialVersionUID = -6082200937156137791L;

    /**
     * 奖券获取方式
     */
    private String type;

    /**
     * 获取奖券时间
     */
    private String date;

    /**
     * 累计获得奖券数
     */
    private String prizeinfo;

    /**
     * get奖券获取方式
     *
     * @return type 奖券获取方式
     */
    public String getType() {
        // Shares serialVersionUID with MyGradeHistory. The value only has to match across versions
        // of this class, so the overlap has no effect.
        return StringUtils.nullToEmpty(type);
    }

    /**
     * set奖券获取方式
     *
     * @param type 奖券获取方式
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * get获取奖券时间
     *
     * @return date 获取奖券时间
     */
    public String getDate() {
        return StringUtils.nullToEmpty(date);
    }

    /**
     * set获取奖券时间
     *
     * @param date 获取奖券时间
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取累计获得奖券数
     *
     * @return prizeinfo 累计获得奖券状况
     */
    public String getPrizeinfo() {
        // Returns the raw field, unlike the other getters here, so this may be null.
        return prizeinfo;
    }

    /**
     * 设置累计获得奖券数
     *
     * @param prizeinfo 累计获得奖券数
     */
    public void setPrizeinfo(String prizeinfo) {
        this.prizeinfo = prizeinfo;
    }

}
