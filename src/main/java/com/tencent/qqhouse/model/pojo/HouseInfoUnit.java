/*
 * Serializable item with a name, an int position and a url, all reached through plain accessors.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoUnit implements Serializable {

    private String name;
    /**
     * Primitive int, so it is 0 until set.
     */
    private int position;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
