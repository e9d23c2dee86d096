/*
 * Top of the option tree, whose groups hold items and items hold content; the list is kept by
 * reference and is null until set.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;
import java.util.List;

/**
 * The vehicle's equipment options, in groups.
 */
public class EquipmentOptions implements Serializable {

    private List<OptionGroup> optionGroups;

    public List<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }
}
