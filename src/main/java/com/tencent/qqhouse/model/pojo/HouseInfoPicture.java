/*
 * Serializable picture group of cover, name, an int num and type, accessed through plain getters
 * and setters.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoPicture implements Serializable {

    private String cover;
    private String name;
    /**
     * Primitive int, so it reads 0 rather than null until set.
     */
    private int num;
    private String type;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
