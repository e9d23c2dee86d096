package com.belremex.sdk.android.services.rest.context;

import android.content.Context;

import com.belremex.sdk.android.services.R;

/**
 * Holds the environment the app talks to. It starts as the one named by
 * service_app_environment_default, whose base URL is the setting service_base_url.
 */
public class ENVFactory {

    private static ENVFactory instance;

    private final Context context;
    private String companyCode;
    private ENV sharedEnv;

    private ENVFactory(Context context) {
        this.context = context.getApplicationContext();
        resetCurrentEnv(this.context.getString(R.string.service_app_environment_default));
    }

    public static synchronized ENVFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ENVFactory(context);
        }
        return instance;
    }

    public ENV getSHARED_ENV() {
        return sharedEnv;
    }

    public void resetCurrentEnv(String envName) {
        sharedEnv = new ENV(context, envName, context.getString(R.string.service_base_url), companyCode);
    }

    /**
     * Sets the insurance company of the app; the current environment is made anew with it.
     */
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
        resetCurrentEnv(sharedEnv.getENV_NAME());
    }
}
