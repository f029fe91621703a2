/*
 * User profile record made of strings such as avaliable, avatar, bindmobile, mobile, name and
 * username, counters kept as strings, and an IMUserNet object named imInfo. Most fields have both
 * a getter and a setter. prizetimes, totalscores and username have getters only, so code can read
 * them but cannot change them.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.im.model.net.IMUserNet;

import java.io.Serializable;

public class UserData implements Serializable {

    private String avaliable;
    private String avatar;
    private String bindmobile;
    /**
     * Stored by reference, so changes made through imInfo are seen by every holder of this
     * UserData.
     */
    private IMUserNet imInfo;
    private String mobile;
    private String name;
    /**
     * prizetimes, totalqcoin and totalscores are strings. Any arithmetic on them needs parsing and
     * a null check first.
     */
    private String prizetimes;
    private String totalqcoin;
    private String totalscores;
    private String username;

    public String getAvaliable() {
        return avaliable;
    }

    public void setAvaliable(String avaliable) {
        this.avaliable = avaliable;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBindmobile() {
        return bindmobile;
    }

    public void setBindmobile(String bindmobile) {
        this.bindmobile = bindmobile;
    }

    public IMUserNet getImInfo() {
        return imInfo;
    }

    public void setImInfo(IMUserNet imInfo) {
        this.imInfo = imInfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrizetimes() {
        return prizetimes;
    }

    public String getTotalqcoin() {
        return totalqcoin;
    }

    public void setTotalqcoin(String totalqcoin) {
        this.totalqcoin = totalqcoin;
    }

    public String getTotalscores() {
        return totalscores;
    }

    public String getUsername() {
        return username;
    }
}
