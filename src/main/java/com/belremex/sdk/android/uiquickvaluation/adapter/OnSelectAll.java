package com.belremex.sdk.android.uiquickvaluation.adapter;

/**
 * The screen of a checkbox list with a SELECT ALL entry and a save row.
 */
public interface OnSelectAll {

    void saveSelections();

    void selectAll();

    void unSelectAll();
}
