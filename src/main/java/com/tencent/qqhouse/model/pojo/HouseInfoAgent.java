package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class HouseInfoAgent implements Serializable {

    private String list;
    private String total;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
