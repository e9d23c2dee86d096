/*
 * A mutable, serializable record for one inspection request; status, lot number and both dates are
 * reference types, so each may be null until set.
 */
package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;
import java.util.Date;

/**
 * An inspection a salvage yard or repair shop is asked to make: the vehicle, its lot and VIN, the
 * insurance company that asks, and the photo capture type of that company.
 */
public class SalvageAssignment implements Serializable {

    /**
     * Three states in declaration order; nothing here moves between them, so setAssgnStatus
     * accepts any jump, and ordinal() follows this order, so inserting a value shifts later
     * ordinals.
     */
    public enum AssgnStatus {
        NEW, IN_PROGRESS, SUBMITTED
    }

    private String claimRefId;
    private AssgnStatus assgnStatus;
    /**
     * A boxed Long, so it can be null; unboxing it into a long then throws NullPointerException.
     */
    private Long slvgVndrLotNum;
    private String vin;
    private String companyCode;
    /**
     * Date is mutable and stored by reference, so changing the passed Date later also changes this
     * record; the same holds for lastModifiedDate.
     */
    private Date inspectionRequestDate;
    private Date lastModifiedDate;
    /**
     * Kept as an unparsed string; no value is checked here.
     */
    private String pcConfig;

    public String getClaimRefId() {
        return claimRefId;
    }

    public void setClaimRefId(String claimRefId) {
        this.claimRefId = claimRefId;
    }

    public AssgnStatus getAssgnStatus() {
        return assgnStatus;
    }

    public void setAssgnStatus(AssgnStatus assgnStatus) {
        this.assgnStatus = assgnStatus;
    }

    public Long getSlvgVndrLotNum() {
        return slvgVndrLotNum;
    }

    public void setSlvgVndrLotNum(Long slvgVndrLotNum) {
        this.slvgVndrLotNum = slvgVndrLotNum;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public Date getInspectionRequestDate() {
        return inspectionRequestDate;
    }

    public void setInspectionRequestDate(Date inspectionRequestDate) {
        this.inspectionRequestDate = inspectionRequestDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getPcConfig() {
        return pcConfig;
    }

    public void setPcConfig(String pcConfig) {
        this.pcConfig = pcConfig;
    }
}
