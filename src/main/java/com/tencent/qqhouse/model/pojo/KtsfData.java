/*
 * Serializable list of Ktsf entries with reqnum and retnum strings, all through plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class KtsfData implements Serializable {

    private List<Ktsf> list;
    /**
     * The counts are Strings, so they are neither parsed nor checked against the list size here.
     */
    private String reqnum;
    private String retnum;

    public List<Ktsf> getList() {
        return list;
    }

    public void setList(List<Ktsf> list) {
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
