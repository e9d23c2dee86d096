/*
 * Carries shop location ids for an inspection request in the same shape as
 * QuickValAssignmentRequest, with the list held by reference and null until set.
 */
package com.belremex.sdk.android.domain.salvor;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the inspections of repair-shop locations.
 */
public class SalvorLocationInspectionRequest implements Serializable {

    private List<String> shopLocationIds;

    public List<String> getShopLocationIds() {
        return shopLocationIds;
    }

    public void setShopLocationIds(List<String> shopLocationIds) {
        this.shopLocationIds = shopLocationIds;
    }
}
