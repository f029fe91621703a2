package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class KtsfData implements Serializable {

    private String list;
    private String reqnum;
    private String retnum;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getReqnum() {
        return reqnum;
    }

    public void setReqnum(String reqnum) {
        this.reqnum = reqnum;
    }

    public String getRetnum() {
        return retnum;
    }

    public void setRetnum(String retnum) {
        this.retnum = retnum;
    }
}
