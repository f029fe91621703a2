/*
 * Holds three doubles, less, middle and more, with plain getters and setters. Nothing checks an
 * order or range between them, and any unset one reads as 0.0.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestHandleFee implements Serializable {
    private static final long serialVersionUID = 7662888308944722862L;

    private double less;
    private double middle;
    private double more;

    public double getLess() {
        return less;
    }

    public void setLess(double less) {
        this.less = less;
    }

    public double getMiddle() {
        return middle;
    }

    public void setMiddle(double middle) {
        this.middle = middle;
    }

    public double getMore() {
        return more;
    }

    public void setMore(double more) {
        this.more = more;
    }
}
