/*
 * Serializable pair of type and value strings, each with a plain getter and setter and no checks,
 * both null until set.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class NewsContent implements Serializable {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
