/*
 * Holds a double array sep and three doubles, less, middle and more, with plain getters and
 * setters; the three scalars read 0.0 until set.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestDeedTaxWY implements Serializable {
    private static final long serialVersionUID = -618434992393771358L;

    private double[] sep;
    private double less;
    private double middle;
    private double more;

    /**
     * Returns the stored array itself, not a copy, so writes into it change this object. It is
     * null until setSep is called.
     */
    public double[] getSep() {
        return sep;
    }

    public void setSep(double[] sep) {
        this.sep = sep;
    }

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
