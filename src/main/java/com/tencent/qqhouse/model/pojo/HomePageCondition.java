/*
 * Serializable holder of three strings, an id, a param and a value, each read and written through
 * its own getter and setter with no checks; all three start null.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HomePageCondition implements Serializable {

    private String id;
    private String param;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
