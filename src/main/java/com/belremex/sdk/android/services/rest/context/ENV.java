package com.belremex.sdk.android.services.rest.context;

import android.content.Context;

/**
 * One server environment: its name, its base URL, the insurance company the app serves, and an
 * optional proxy. The claim and last name of the user's session are shared by all environments.
 */
public class ENV {

    private static String claimreferenceid;
    private static String lastName;

    private final Context context;
    private final String ENV_NAME;
    private final String baseUrl;
    private final String INSURANCE_COMPANY_CODE;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public ENV(Context context, String envName, String baseUrl, String insuranceCompanyCode) {
        this.context = context;
        this.ENV_NAME = envName;
        this.baseUrl = baseUrl;
        this.INSURANCE_COMPANY_CODE = insuranceCompanyCode;
    }

    public static String getClaimreferenceid() {
        return claimreferenceid;
    }

    public static void setClaimreferenceid(String claimreferenceid) {
        ENV.claimreferenceid = claimreferenceid;
    }

    public static String getLastName() {
        return lastName;
    }

    public static void setLastName(String lastName) {
        ENV.lastName = lastName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The base URL followed by the deployed context path and the service path, both string
     * resources.
     */
    public String getURL(int contextResId, int uriResId) {
        return baseUrl + context.getString(contextResId) + context.getString(uriResId);
    }

    public String getENV_NAME() {
        return ENV_NAME;
    }

    public String getINSURANCE_COMPANY_CODE() {
        return INSURANCE_COMPANY_CODE;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }
}
