/*
 * One response page of discounted houses. data holds the results, and bigdatasuggest holds a
 * separate list of SearchHouse suggestions. Both sit beside the common BaseResponse fields and the
 * paging counts.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DiscountHouseList extends BaseResponse implements Serializable {

    /**
     * The suggestions are SearchHouse objects, a different type from data, so the two lists cannot
     * be merged without mapping.
     */
    private List<SearchHouse> bigdatasuggest;
    private List<DiscountHouse> data;
    /**
     * reqnum and retnum are strings, while total is an int. Comparing the returned count with the
     * requested one needs parsing first.
     */
    private String reqnum;
    private String retnum;
    private int total;

    public List<SearchHouse> getBigdatasuggest() {
        return bigdatasuggest;
    }

    public void setBigdatasuggest(List<SearchHouse> bigdatasuggest) {
        this.bigdatasuggest = bigdatasuggest;
    }

    public List<DiscountHouse> getData() {
        return data;
    }

    public void setData(List<DiscountHouse> data) {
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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
