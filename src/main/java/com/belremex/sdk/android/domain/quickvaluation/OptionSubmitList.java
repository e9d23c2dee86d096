/*
 * Carries the user's option choices as a list of OptionSubmitItem, held by reference and null
 * until set.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;
import java.util.List;

/**
 * The options the user confirmed.
 */
public class OptionSubmitList implements Serializable {

    private List<OptionSubmitItem> selectedOptions;

    public List<OptionSubmitItem> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<OptionSubmitItem> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }
}
