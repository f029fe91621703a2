/*
 * Serializable holder of one url string with a plain getter and setter.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class ImageInformation implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
