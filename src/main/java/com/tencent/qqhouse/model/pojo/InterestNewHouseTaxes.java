package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

/**
 * 利息估算税费
 */
public class InterestNewHouseTaxes implements Serializable {
    /**
     * 序列化版本
     */
    private static final long serialVersionUID = 6951051300336081850L;

    /**
     * 印花税
     */
    private double yhs;

    /**
     * 公证费
     */
    private double gzf;

    /**
     * 产权登记费
     */
    private double cqdb;

    /**
     * 契税
     */
    private InterestDeedTax qs;

    /**
     * 买卖手续费
     */
    private double[] mmsxfsep;

    /**
     * 买卖手续费
     */
    private InterestHandleFee mmsxf;

    /**
     * get印花税
     *
     * @return 印花税
     */
    public double getYhs() {
        return yhs;
    }

    /**
     * set印花税
     *
     * @param yhs 印花税
     */
    public void setYhs(double yhs) {
        this.yhs = yhs;
    }

    /**
     * get公证费
     *
     * @return 公证费
     */
    public double getGzf() {
        return gzf;
    }

    /**
     * set公证费
     *
     * @param gzf 公证费
     */
    public void setGzf(double gzf) {
        this.gzf = gzf;
    }

    /**
     * get产权登记费
     *
     * @return 产权登记费
     */
    public double getCqdb() {
        return cqdb;
    }

    /**
     * set产权登记费
     *
     * @param cqdb 产权登记费
     */
    public void setCqdb(double cqdb) {
        this.cqdb = cqdb;
    }

    /**
     * get契税
     *
     * @return 契税
     */
    public InterestDeedTax getQs() {
        // May be null; no default object is created.
        return qs;
    }

    /**
     * set契税
     *
     * @param qs 契税
     */
    public void setQs(InterestDeedTax qs) {
        this.qs = qs;
    }

    /**
     * get买卖手续费
     *
     * @return 买卖手续费
     */
    public double[] getMmsxfsep() {
        // Returns the stored array itself, not a copy. Changes to its elements are seen by this
        // object, and the result may be null.
        return mmsxfsep;
    }

    /**
     * set买卖手续费
     *
     * @param mmsxfsep 买卖手续费
     */
    public void setMmsxfsep(double[] mmsxfsep) {
        // Keeps the caller's array reference, so later writes to that array change this object's
        // value too.
        this.mmsxfsep = mmsxfsep;
    }

    /**
     * get买卖手续费
     *
     * @return 买卖手续费
     */
    public InterestHandleFee getMmsxf() {
        // Held separately from mmsxfsep; nothing here keeps the two handling-fee fields in step.
        return mmsxf;
    }

    /**
     * set买卖手续费
     *
     * @param mmsxf 买卖手续费
     */
    public void setMmsxf(InterestHandleFee mmsxf) {
        this.mmsxf = mmsxf;
    }

}
