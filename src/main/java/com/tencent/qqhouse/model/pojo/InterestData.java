/*
 * Holds two double values, less and more, with no other logic; both default to 0.0, so an unset
 * value reads the same as an explicit zero.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestData implements Serializable {
    private static final long serialVersionUID = 5761581059474387188L;

    private double less;
    private double more;

    public double getLess() {
        return less;
    }

    public void setLess(double less) {
        this.less = less;
    }

    public double getMore() {
        return more;
    }

    public void setMore(double more) {
        this.more = more;
    }
}
