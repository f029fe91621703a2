package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class CollectStatus implements Serializable {

    private String fid;
    private String iscollect;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }
}
