package com.belremex.sdk.android.vindecoding.fragment;

import android.view.View;

/**
 * Manual VIN entry inside the pre-scan screen, which has its own button to open it; Cancel tells
 * the screen.
 */
public class ManualVinFragmentPreVinScan extends EnterVINManuallyFragment {

    /**
     * Implemented by the activity that hides the entry again on Cancel.
     */
    public interface OnManualVinCancel {
        void onManualVinCancel();
    }

    public void hideBuiltInManualButton() {
        builtInManualButtonShown = false;
        if (manualButton != null) {
            manualButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onManualVinCancelled() {
        dismissManualVin();
        ((OnManualVinCancel) getActivity()).onManualVinCancel();
    }
}
