package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class NewsGalleyContent implements Serializable {

    private String desc;
    private String url;
    private String id;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
