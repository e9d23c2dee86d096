/*
 * Flattens one option for sending: the group code and option code that locate it in the option
 * tree, plus its chosen state.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;

/**
 * An option sent back to the server with the user's choice.
 */
public class OptionSubmitItem implements Serializable {

    private String optionGroupCode;
    private String optionCode;
    /**
     * Primitive, so an item whose setter was never called reads false rather than missing.
     */
    private boolean selected;

    public String getOptionGroupCode() {
        return optionGroupCode;
    }

    public void setOptionGroupCode(String optionGroupCode) {
        this.optionGroupCode = optionGroupCode;
    }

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
}
