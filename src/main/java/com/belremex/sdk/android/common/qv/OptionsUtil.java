package com.belremex.sdk.android.common.qv;

import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitItem;

import java.util.List;

/**
 * Moves the vehicle's equipment options between the server's form and the user's choices.
 */
public class OptionsUtil {

    /**
     * Readies the server's options for the screens: a group or list the server left out becomes
     * empty.
     */
    public static void markServerOptions(EquipmentOptions options) {
        if (options.getOptionGroups() == null) {
            options.setOptionGroups(new java.util.ArrayList<OptionGroup>());
        }
        for (OptionGroup group : options.getOptionGroups()) {
            if (group.getOptions() == null) {
                group.setOptions(new java.util.ArrayList<OptionGroupItem>());
            }
        }
    }

    /**
     * Adds every option, with whether the user selected it, to the list that is sent back.
     */
    public static void populatePassedListWithOptionSelection(EquipmentOptions options, List<OptionSubmitItem> list) {
        for (OptionGroup group : options.getOptionGroups()) {
            for (OptionGroupItem item : group.getOptions()) {
                OptionSubmitItem submitItem = new OptionSubmitItem();
                submitItem.setOptionGroupCode(group.getOptionGroupCode());
                submitItem.setOptionCode(item.getOptionCode());
                submitItem.setSelected(item.isSelected());
                list.add(submitItem);
            }
        }
    }
}
