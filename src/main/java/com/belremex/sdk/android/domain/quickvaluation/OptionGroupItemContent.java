/*
 * Holds an option's full and short descriptions and the name of its mutually exclusive group, all
 * as plain strings.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;

/**
 * An option's texts; options of one mutually exclusive group allow one choice only.
 */
public class OptionGroupItemContent implements Serializable {

    private String description;
    private String abbreviationDescription;
    /**
     * Only a label: the one-choice rule is not enforced in this class, so code that selects
     * options must compare this value across items itself and deselect the others.
     */
    private String mutuallyExclusiveGroup;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAbbreviationDescription() {
        return abbreviationDescription;
    }

    public void setAbbreviationDescription(String abbreviationDescription) {
        this.abbreviationDescription = abbreviationDescription;
    }

    public String getMutuallyExclusiveGroup() {
        return mutuallyExclusiveGroup;
    }

    public void setMutuallyExclusiveGroup(String mutuallyExclusiveGroup) {
        this.mutuallyExclusiveGroup = mutuallyExclusiveGroup;
    }
}
