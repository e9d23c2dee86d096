package com.belremex.sdk.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The vehicles a VIN may belong to (SelectedVehicleInfo).
 */
public class PotentialVehicleMatches implements Serializable {

    private List<SelectedVehicleInfo> infos;

    public List<SelectedVehicleInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<SelectedVehicleInfo> infos) {
        this.infos = infos;
    }
}
