/*
 * Serializable search request for appraisers. It combines a claim type, a start date and a day
 * count, the vehicle's AddressInput, the appraiser types wanted, a sort order and, for staff
 * appraisers, a StaffAppointment. The nested objects and the list are kept by reference, so later
 * changes a caller makes to them show here.
 */
package com.belremex.sdk.android.domain.advancepackage;

import java.io.Serializable;
import java.util.List;

/**
 * What to search appraisers for.
 */
public class MobileSmartSearchInput implements Serializable {

    private ClaimType claimType;
    /**
     * The start date is a string whose format is not checked here.
     */
    private String searchStartDate;
    private AddressInput address;
    /**
     * A list, so one search can ask for several of STAP, RF and DRVI at once; a null or empty list
     * is stored as given.
     */
    private List<AppraiserTypeEnum> appraiserType;
    /**
     * The day count is kept as a string and is not parsed or range-checked here.
     */
    private String noOfDaysToSearch;
    /**
     * SortOrder has asc as its only constant, so this field is either asc or null.
     */
    private SortOrder sortOrder;
    private StaffAppointment staffAppointment;

    public ClaimType getClaimType() {
        return claimType;
    }

    public void setClaimType(ClaimType claimType) {
        this.claimType = claimType;
    }

    public String getSearchStartDate() {
        return searchStartDate;
    }

    public void setSearchStartDate(String searchStartDate) {
        this.searchStartDate = searchStartDate;
    }

    public AddressInput getAddress() {
        return address;
    }

    public void setAddress(AddressInput address) {
        this.address = address;
    }

    public List<AppraiserTypeEnum> getAppraiserType() {
        return appraiserType;
    }

    public void setAppraiserType(List<AppraiserTypeEnum> appraiserType) {
        this.appraiserType = appraiserType;
    }

    public String getNoOfDaysToSearch() {
        return noOfDaysToSearch;
    }

    public void setNoOfDaysToSearch(String noOfDaysToSearch) {
        this.noOfDaysToSearch = noOfDaysToSearch;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public StaffAppointment getStaffAppointment() {
        return staffAppointment;
    }

    public void setStaffAppointment(StaffAppointment staffAppointment) {
        this.staffAppointment = staffAppointment;
    }
}
