package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class HouseAdviserData implements Serializable {

    private String avatar;
    private String iMUserNet;
    private String name;
    private String slogan;
    private String tel;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIMUserNet() {
        return iMUserNet;
    }

    public void setIMUserNet(String iMUserNet) {
        this.iMUserNet = iMUserNet;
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

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
