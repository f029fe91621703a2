/*
 * Holds the outcome of a loan calculation: totals, interest paid, loan length in months and the
 * monthly repayment figures, set through setters and read through getters. It is Serializable so
 * that CalcResultActivity can receive it as the "calc_result" intent extra.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;

public class CreditCalcResult implements Serializable{

    /**
     * Keep this value fixed so that an instance serialized into an intent can still be
     * deserialized by the receiving activity.
     */
    private static final long serialVersionUID = 297235092536324424L;
    private double mFirstMonthRepayment;
    private double mInterestPaid;
    private int mLoanMonths;
    private double mMonthlyRepayments;
    /**
     * Stored and returned as the same array reference, so a change made by any holder of the array
     * shows through every getter call.
     */
    private double[] mMonthlyRepaymentsArray;
    private double mTotalLoans;
    private double mTotalPayingBack;
    private double mTotalRepayments;

    public double getFirstMonthRepayment() {
        return mFirstMonthRepayment;
    }

    public double getInterestPaid() {
        return mInterestPaid;
    }

    public int getLoanMonths() {
        return mLoanMonths;
    }

    public double getMonthlyRepayments() {
        return mMonthlyRepayments;
    }

    public double[] getMonthlyRepaymentsArray() {
        return mMonthlyRepaymentsArray;
    }

    public double getTotalLoans() {
        return mTotalLoans;
    }

    public double getTotalPayingBack() {
        return mTotalPayingBack;
    }

    public double getTotalRepayments() {
        return mTotalRepayments;
    }

    public void setFirstMonthRepayment(double mFirstMonthRepayment) {
        this.mFirstMonthRepayment = mFirstMonthRepayment;
    }

    public void setInterestPaid(double mInterestPaid) {
        this.mInterestPaid = mInterestPaid;
    }

    /**
     * The month count is stored as given; it is not checked against the length of the monthly
     * array.
     */
    public void setLoanMonths(int mLoanMonths) {
        this.mLoanMonths = mLoanMonths;
    }

    public void setMonthlyRepayments(double mMonthlyRepayments) {
        this.mMonthlyRepayments = mMonthlyRepayments;
    }

    public void setMonthlyRepaymentsArray(double[] mMonthlyRepaymentsArray) {
        this.mMonthlyRepaymentsArray = mMonthlyRepaymentsArray;
    }

    public void setTotalLoans(double mTotalLoans) {
        this.mTotalLoans = mTotalLoans;
    }

    public void setTotalPayingBack(double mTotalPayingBack) {
        this.mTotalPayingBack = mTotalPayingBack;
    }

    public void setTotalRepayments(double mTotalRepayments) {
        this.mTotalRepayments = mTotalRepayments;
    }


}
