/*
 * Holds two text fields, video_vip and qq_vip, each read back through StringUtils.nullToEmpty;
 * setters store the raw value, including null.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseWiiExtraInfo implements Serializable {

    private static final long serialVersionUID = -3631542223913752751L;
    
    private String video_vip;
    private String qq_vip;
    
    public String getVideo_vip() {
        return StringUtils.nullToEmpty(video_vip);
    }
    public void setVideo_vip(String video_vip) {
        this.video_vip = video_vip;
    }
    public String getQq_vip() {
        return StringUtils.nullToEmpty(qq_vip);
    }
    public void setQq_vip(String qq_vip) {
        this.qq_vip = qq_vip;
    }
}
