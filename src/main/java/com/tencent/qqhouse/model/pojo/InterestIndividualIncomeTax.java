/*
 * Holds two doubles named ze and ce with plain getters and setters; both read as 0.0 until set.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestIndividualIncomeTax implements Serializable {
    private static final long serialVersionUID = -6211161902062424340L;

    private double ze;
    private double ce;

    public double getZe() {
        return ze;
    }

    public void setZe(double ze) {
        this.ze = ze;
    }

    public double getCe() {
        return ce;
    }

    public void setCe(double ce) {
        this.ce = ce;
    }
}
