package com.belremex.qebase;

import android.view.View;

/**
 * What the estimate's cards ask of the summary screen.
 */
public interface PostEstimateActionListener {

    void onFindRepairFacility(View v);

    void onRequestPayment(View v);

    void onCancelClaim(View v);

    void onViewEstimate(View v);

    void onShareEstimate(View v);

    void onContactAdjuster(View v);

    void onCancelAppointment(View v);

    void onShopDeselected();
}
