/*
 * One group of the equipment tree: a code, a display name and its list of option items.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;
import java.util.List;

/**
 * A group of equipment options, such as the engine or the seats.
 */
public class OptionGroup implements Serializable {

    /**
     * OptionSubmitItem has a field of the same name, so a chosen option can be sent back together
     * with its group.
     */
    private String optionGroupCode;
    private String optionGroupName;
    /**
     * Held by reference and null until set; nothing here stops two items with the same option
     * code.
     */
    private List<OptionGroupItem> options;

    public String getOptionGroupCode() {
        return optionGroupCode;
    }

    public void setOptionGroupCode(String optionGroupCode) {
        this.optionGroupCode = optionGroupCode;
    }

    public String getOptionGroupName() {
        return optionGroupName;
    }

    public void setOptionGroupName(String optionGroupName) {
        this.optionGroupName = optionGroupName;
    }

    public List<OptionGroupItem> getOptions() {
        return options;
    }

    public void setOptions(List<OptionGroupItem> options) {
        this.options = options;
    }
}
