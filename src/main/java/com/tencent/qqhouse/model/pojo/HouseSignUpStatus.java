package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseSignUpStatus implements Serializable {

    private String groupbuystatus;
    private String kftstatus;

    public String getGroupbuystatus() {
        return groupbuystatus;
    }

    public void setGroupbuystatus(String groupbuystatus) {
        this.groupbuystatus = groupbuystatus;
    }

    public String getKftstatus() {
        return kftstatus;
    }

    public void setKftstatus(String kftstatus) {
        this.kftstatus = kftstatus;
    }
}
