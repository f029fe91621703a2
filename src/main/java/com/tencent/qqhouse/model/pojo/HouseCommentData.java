/*
 * Holds three counts as strings plus a list of HouseComment entries. The counts go through
 * StringUtils.nullToEmpty, but the list is returned raw.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class HouseCommentData implements Serializable {
    private static final long serialVersionUID = -1191579315824803050L;

    /**
     * Kept as a string, so numeric use means parsing, and an unset value comes back through
     * StringUtils.nullToEmpty.
     */
    private String allnum;

    private String advnum;

    private String disadvnum;

    private List<HouseComment> info;

    public String getAllnum() {
        return StringUtils.nullToEmpty(allnum);
    }

    public void setAllnum(String allnum) {
        this.allnum = allnum;
    }

    public String getAdvnum() {
        return StringUtils.nullToEmpty(advnum);
    }

    public void setAdvnum(String advnum) {
        this.advnum = advnum;
    }

    public String getDisadvnum() {
        return StringUtils.nullToEmpty(disadvnum);
    }

    public void setDisadvnum(String disadvnum) {
        this.disadvnum = disadvnum;
    }

    /**
     * Unlike the count getters, this returns the field as stored and may return null.
     */
    public List<HouseComment> getInfo() {
        return info;
    }

    public void setInfo(List<HouseComment> info) {
        this.info = info;
    }

}
