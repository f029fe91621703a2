/*
 * Describes a group viewing tour linked to a property: an id, a route id, a title, a sign-up count
 * and a message. All are stored as text and read back through StringUtils.nullToEmpty.
 * HouseInfo.getKft creates an empty instance when none is set, so these getters can be reached
 * through a HouseInfo without a null check on the section.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseInfoKft implements Serializable {
    private static final long serialVersionUID = -893820941955077771L;
    private String kftId;
    private String kftRouteId;
    private String title;//看房团标题
    private String signUpNum;//报名人数
    private String msg;

    public String getKftId() {
        return StringUtils.nullToEmpty(kftId);
    }

    public void setKftId(String kftId) {
        this.kftId = kftId;
    }

    public String getKftRouteId() {
        return StringUtils.nullToEmpty(kftRouteId);
    }

    public void setKftRouteId(String kftRouteId) {
        this.kftRouteId = kftRouteId;
    }

    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSignUpNum() {
        return StringUtils.nullToEmpty(signUpNum);
    }

    public void setSignUpNum(String signUpNum) {
        this.signUpNum = signUpNum;
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
