/*
 * Links an option code with its selection flag and its display content.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;

/**
 * One equipment option and whether the vehicle has it.
 */
public class OptionGroupItem implements Serializable {

    private String optionCode;
    /**
     * Primitive, so an unset item reads as not selected; setting it does not clear other items of
     * the same mutually exclusive group.
     */
    private boolean selected;
    private OptionGroupItemContent option;

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OptionGroupItemContent getOption() {
        return option;
    }

    public void setOption(OptionGroupItemContent option) {
        this.option = option;
    }
}
