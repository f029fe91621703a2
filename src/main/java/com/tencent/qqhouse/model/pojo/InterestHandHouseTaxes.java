/*
 * Collects two doubles, jysxf and yys, two strings, htyhs and tdzzs, an InterestDeedTax and an
 * InterestIndividualIncomeTax. None of the getters substitutes a default, so unset strings and
 * nested objects come back null and unset doubles come back 0.0.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class InterestHandHouseTaxes implements Serializable {
    private static final long serialVersionUID = 6951051300336081850L;

    private double jysxf;
    private double yys;
    private String htyhs;
    private String tdzzs;
    private InterestDeedTax qs;
    private InterestIndividualIncomeTax grsds;

    public double getJysxf() {
        return jysxf;
    }

    public void setJysxf(double jysxf) {
        this.jysxf = jysxf;
    }

    public double getYys() {
        return yys;
    }

    public void setYys(double yys) {
        this.yys = yys;
    }

    /**
     * Unlike the string getters in the other classes here, this one skips StringUtils, so callers
     * must handle null.
     */
    public String getHtyhs() {
        return htyhs;
    }

    public void setHtyhs(String htyhs) {
        this.htyhs = htyhs;
    }

    public String getTdzzs() {
        return tdzzs;
    }

    public void setTdzzs(String tdzzs) {
        this.tdzzs = tdzzs;
    }

    public InterestDeedTax getQs() {
        return qs;
    }

    public void setQs(InterestDeedTax qs) {
        this.qs = qs;
    }

    public InterestIndividualIncomeTax getGrsds() {
        return grsds;
    }

    public void setGrsds(InterestIndividualIncomeTax grsds) {
        this.grsds = grsds;
    }
}
