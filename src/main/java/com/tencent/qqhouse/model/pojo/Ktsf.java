package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class Ktsf implements Serializable {

    private String hid;
    private String name;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
