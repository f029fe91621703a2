/*
 * Holds the doubles sep, less, more and fwy plus a nested InterestDeedTaxWY. The doubles read 0.0
 * when unset. getWy returns the stored reference, which is null until setWy is called.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestDeedTax implements Serializable {
    private static final long serialVersionUID = 5811209090710534995L;

    /**
     * A single double here, while InterestDeedTaxWY keeps its sep as a double array.
     */
    private double sep;
    private double less;
    private double more;
    private InterestDeedTaxWY wy;
    private double fwy;

    public double getSep() {
        return sep;
    }

    public void setSep(double sep) {
        this.sep = sep;
    }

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

    public InterestDeedTaxWY getWy() {
        return wy;
    }

    public void setWy(InterestDeedTaxWY wy) {
        this.wy = wy;
    }

    public double getFwy() {
        return fwy;
    }

    public void setFwy(double fwy) {
        this.fwy = fwy;
    }
}
