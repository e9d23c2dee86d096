/*
 * Search result that holds the found appraisers as AppraiserGroup items; the list is stored and
 * returned by reference and is null until set. Unlike the search input, this class is not
 * Serializable.
 */
package com.belremex.sdk.android.domain.advancepackage;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.AppraiserGroup;

import java.util.List;

/**
 * The appraisers a search found, in groups.
 */
public class MobileSmartSearchOutput {

    private List<AppraiserGroup> allAppraisers;

    public List<AppraiserGroup> getAllAppraisers() {
        return allAppraisers;
    }

    public void setAllAppraisers(List<AppraiserGroup> allAppraisers) {
        this.allAppraisers = allAppraisers;
    }
}
