package com.tencent.qqhouse.model.pojo;


import java.io.Serializable;

public class HousePictureType implements Serializable {

    private String name;
    private String num;
    private String reqJSON;
    private int startPosition;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getReqJSON() {
        return reqJSON;
    }

    public void setReqJSON(String reqJSON) {
        this.reqJSON = reqJSON;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
