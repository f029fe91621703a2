/*
 * Whether one house, identified by fid, is in the user's collection. iscollect has a getter only
 * and defaults to 0.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class CollectStatus implements Serializable {

    private String fid;
    private int iscollect;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getIscollect() {
        return iscollect;
    }
}
