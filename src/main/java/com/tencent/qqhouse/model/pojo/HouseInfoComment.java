/*
 * Holds a property's rating summary as two text fields, a score and a total count, each read
 * through StringUtils.nullToEmpty; HouseInfo.getComment creates an empty instance when none is
 * set.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;

public class HouseInfoComment implements Serializable {
    private static final long serialVersionUID = 4744016554769147313L;

    private String score;//楼盘得分
    private String total;//楼盘点评条数

    public String getScore() {
        return StringUtils.nullToEmpty(score);
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTotal() {
        return StringUtils.nullToEmpty(total);
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
