/*
 * Ties a list of chosen options to one inspection through claimRefId, reusing OptionSubmitItem
 * from the quick-valuation package.
 */
package com.belremex.sdk.android.domain.salvor;

import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitItem;

import java.io.Serializable;
import java.util.List;

/**
 * The equipment options chosen for an inspection's vehicle.
 */
public class OptionSubmitValueSalvor implements Serializable {

    /**
     * Same field name as in SalvageAssignment; nothing here checks that the two match.
     */
    private String claimRefId;
    private List<OptionSubmitItem> selectedOptions;

    public String getClaimRefId() {
        return claimRefId;
    }

    public void setClaimRefId(String claimRefId) {
        this.claimRefId = claimRefId;
    }

    public List<OptionSubmitItem> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<OptionSubmitItem> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }
}
