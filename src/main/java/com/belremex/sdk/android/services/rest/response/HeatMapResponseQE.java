/*
 * heatMaps is null when the answer lacks the field and an empty list for an empty array.
 */
package com.belremex.sdk.android.services.rest.response;

import java.util.List;

/**
 * The claim's damage heat maps.
 */
public class HeatMapResponseQE {

    private List<HeatmapImageQE> heatMaps;

    public List<HeatmapImageQE> getHeatMaps() {
        return heatMaps;
    }

    public void setHeatMaps(List<HeatmapImageQE> heatMaps) {
        this.heatMaps = heatMaps;
    }
}
