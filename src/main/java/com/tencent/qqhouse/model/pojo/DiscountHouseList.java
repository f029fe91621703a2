package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

public class DiscountHouseList extends BaseResponse implements Serializable {

    private String bigdatasuggest;
    private String data;
    private String reqnum;
    private String retnum;
    private String total;

    public String getBigdatasuggest() {
        return bigdatasuggest;
    }

    public void setBigdatasuggest(String bigdatasuggest) {
        this.bigdatasuggest = bigdatasuggest;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
