/*
 * Carries an estimate's date and total as primitives, so both read as zero until set.
 */
package com.belremex.sdk.android.domain.legacy;

import java.io.Serializable;

/**
 * The claim's estimate (total cost of repair).
 */
public class TcorResponse implements Serializable {

    /**
     * A long, not a Date; its unit is not fixed by this class.
     */
    private long estimateDate;
    /**
     * A double, so cent amounts may carry binary rounding error.
     */
    private double totalAmount;

    public long getEstimateDate() {
        return estimateDate;
    }

    public void setEstimateDate(long estimateDate) {
        this.estimateDate = estimateDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
