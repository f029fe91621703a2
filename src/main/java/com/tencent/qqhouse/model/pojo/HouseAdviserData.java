package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.im.model.net.IMUserNet;

import java.io.Serializable;

public class HouseAdviserData implements Serializable {

    private String avatar;
    private IMUserNet iMUserNet;
    private String name;
    private String slogan;
    private String tel;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public IMUserNet getIMUserNet() {
        return iMUserNet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
