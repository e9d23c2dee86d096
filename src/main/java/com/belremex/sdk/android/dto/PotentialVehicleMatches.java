package com.belremex.sdk.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The vehicles a VIN may belong to (SelectedVehicleInfo).
 */
public class PotentialVehicleMatches implements Serializable {

    private List infos;

    public List getInfos() {
        return infos;
    }

    public void setInfos(List infos) {
        this.infos = infos;
    }
}
