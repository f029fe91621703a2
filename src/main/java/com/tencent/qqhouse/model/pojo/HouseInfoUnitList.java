/*
 * Wraps an array of HouseInfoUnit entries together with a separate count; the setters do not keep
 * num equal to data.length.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class HouseInfoUnitList implements Serializable {

    private static final long serialVersionUID = 3844080456464970146L;
    private HouseInfoUnit[] data;
    private int num;

    public HouseInfoUnit[] getData() {
        return data;
    }

    public int getNum() {
        return num;
    }

    public void setData(HouseInfoUnit[] data) {
        this.data = data;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
