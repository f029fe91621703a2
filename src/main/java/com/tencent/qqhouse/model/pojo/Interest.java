/*
 * Carries interest-rate data as a response object: an array of rate entries, tax objects for
 * second-hand and new houses, and a version string, all reached through plain getters and setters.
 * It extends BaseResponse and is Serializable, so it can be passed along as a whole.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;

import java.io.Serializable;

/**
 * 利率的数据类
 */
public class Interest extends BaseResponse implements Serializable {
    /**
     * Keep this value fixed so that already serialized instances still read back after the class
     * changes.
     */
    private static final long serialVersionUID = 6245935972405102670L;
    private InterestInfo[] data;
    private InterestHandHouseTaxes handhousetaxjs;
    private InterestNewHouseTaxes newhousetaxjs;
    /**
     * Returned exactly as it was set.
     */
    private String version;

    public InterestInfo[] getData() {
        return data;
    }

    public InterestHandHouseTaxes getHandhousetaxjs() {
        return handhousetaxjs;
    }

    public InterestNewHouseTaxes getNewhousetaxjs() {
        return newhousetaxjs;
    }

    public String getVersion() {
        return version;
    }
    
    public void setData(InterestInfo[] data) {
        this.data = data;
    }

    public void setHandhousetaxjs(InterestHandHouseTaxes handhousetaxjs) {
        this.handhousetaxjs = handhousetaxjs;
    }

    public void setNewhousetaxjs(InterestNewHouseTaxes newhousetaxjs) {
        this.newhousetaxjs = newhousetaxjs;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
