/*
 * Serializable pair of an int hid and a name, with plain getters and setters; hid starts at 0.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class Ktsf implements Serializable {

    private int hid;
    private String name;

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
