package com.belremex.sdk.android.services.rest.request;

import java.io.Serializable;

/**
 * Asks for the inspections of a salvage yard.
 */
public class SalvorAssignmentsRequest implements Serializable {

    private Long yardNum;

    public Long getYardNum() {
        return yardNum;
    }

    public void setYardNum(Long yardNum) {
        this.yardNum = yardNum;
    }
}
