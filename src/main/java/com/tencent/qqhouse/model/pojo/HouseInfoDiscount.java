/*
 * Carries a property's discount details as three text fields: an end time, a sign-up count and a
 * short discount text. Each is read back through StringUtils.nullToEmpty.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseInfoDiscount implements Serializable {
    private static final long serialVersionUID = 7782722936024857381L;

    private String endtime;//折扣结束时间
    /**
     * Stored as a String rather than a number, so any arithmetic or comparison needs parsing by
     * the caller.
     */
    private String signupnum;//报名人数
    private String shortdiscount;//楼盘折扣文案

    public String getShortdiscount() {
        return StringUtils.nullToEmpty(shortdiscount);
    }

    public void setShortdiscount(String shortdiscount) {
        this.shortdiscount = shortdiscount;
    }

    public String getSignupnum() {
        return StringUtils.nullToEmpty(signupnum);
    }

    public void setSignupnum(String signupnum) {
        this.signupnum = signupnum;
    }

    public String getEndtime() {
        return StringUtils.nullToEmpty(endtime);
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
