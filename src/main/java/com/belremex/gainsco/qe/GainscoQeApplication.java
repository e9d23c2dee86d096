/*
 * Application subclass that runs the base class setup, then starts Crashlytics crash reporting
 * through Fabric and sets the company code read from a string resource.
 */
package com.belremex.gainsco.qe;

import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.quickest.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class GainscoQeApplication extends QuickEstimateApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        setCompanyCode(getResources().getString(R.string.firebase_company_code));
    }
}
