package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;

/**
 * Decodes a VIN to the vehicles it may belong to.
 */
public interface VinDecodeHandler {

    /**
     * The two flags describe the caller's scan; the decode itself does not depend on them.
     */
    void decode(String vin, boolean manualEntry, OnVinDecode onVinDecode, boolean qrCode) throws Exception;

    interface OnVinDecode {
        /**
         * The matches, or null and what to tell the user.
         */
        void onDecode(PotentialVehicleMatches potentialVehicleMatches, MessageAndTitle messageAndTitle);
    }
}
