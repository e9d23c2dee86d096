/*
 * REST client for the authentication service. It logs on either with a claim reference and last
 * name or with a user name and password, and it stores the returned session ID in the static ssid
 * field, which every instance and subclass shares. The callback-style methods wrap the raw request
 * methods: they copy the ssid from a successful response before reporting success, and they turn
 * synchronous exceptions into failures with status 500. Subclasses may call validateSSID, the
 * withAuthHeader variants or withSSID only after a logon has set ssid; otherwise these throw.
 */
package com.belremex.sdk.android.auth;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.LogonClaimRequest;
import com.belremex.sdk.android.services.rest.response.SSIDResponse;
import com.belremex.sdk.android.services.rest.service.RESTService;
import com.fasterxml.jackson.core.type.TypeReference;

public class CCCAPIAuthClientService extends RESTService {

    /**
     * Both logon URLs are fixed in the constructor from the ENV passed in, so picking up another
     * environment needs a new instance.
     */
    private final String LOGON_URL;
    private final String PASSWORD_LOGON_URL;

    /**
     * Static, so one logon serves every instance in the process until a later logon or setSSID
     * replaces it.
     */
    protected static String ssid;

    protected final ENV env;


    /**
     * Constructor.
     *
     * @param env the environment to use.
     */
    public CCCAPIAuthClientService(ENV env) {
        super(env.getContext());
        this.env = env;

        LOGON_URL = env.getURL(R.string.deployed_app_context_auth, R.string.dc_uri_logon);
        // Depends on the environment name; names not listed in getPwordAuthUrl use the base URL.
        PASSWORD_LOGON_URL = getPwordAuthUrl(env);

        // A proxy is set only for a non-empty host, and credentials are passed only when a
        // username is set.
        if (env.getProxyHost() != null && !"".equals(env.getProxyHost())) {
            if (env.getProxyUsername() != null) {
                asyncHttpClient.setProxy(env.getProxyHost(),
                        env.getProxyPort(),
                        env.getProxyUsername(),
                        env.getProxyPassword());
            } else {
                asyncHttpClient.setProxy(env.getProxyHost(), env.getProxyPort());
            }
        }
    }

    /**
     * Logon
     *
     * @throws Exception to be handled by application caller
     */
    public void logon(CCCAPIRequestCallback<SSIDResponse> callback) throws Exception {

        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);
        LogonClaimRequest request = new LogonClaimRequest();
        // The values come from ENV's static claim fields, which onLogon(claimRefId, lname,
        // callback) sets just before calling here.
        request.setClaimreferenceid(ENV.getClaimreferenceid());
        request.setLname(ENV.getLastName());
        fill(request);
        super.execute(request, LOGON_URL, callback);
    }

    public void onLogon(String claimRefId, String lname, OnCCCAPIActionCallback callback) {
        ENV.setClaimreferenceid(claimRefId);
        ENV.setLastName(lname);
        onLogon(callback);
    }

    public void onLogon(final OnCCCAPIActionCallback callback) {
        try {
            logon(new BaseCCCAPIRequestCallback<SSIDResponse>() {
                @Override
                public TypeReference<SSIDResponse> getSuccessTypeReference() {
                    return new TypeReference<SSIDResponse>() {
                    };
                }

                @Override
                public void onSuccess(SSIDResponse response) {
                    // The finally runs callback.onSuccess even when reading the ssid throws; in
                    // that case ssid keeps its previous value.
                    try {
                        ssid = response.getSsid();
                    } finally {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                    callback.onFailure(response, statusCode, throwable);
                }
            });

        } catch (Throwable e) {
            // Only exceptions thrown synchronously by logon reach here. Failures reported later
            // arrive through onFailure above.
            callback.onFailure(null, 500, e);
        }
    }


    /**
     * Set Authorization Header for CCC Platform
     *
     * @throws RuntimeException if required headers are missing
     */
    protected void withAuthHeader() {
        validateSSID();
        // Clearing first drops any headers left on the shared client by an earlier request, such
        // as the device info headers added at logon.
        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader(context.getString(R.string.header_session_token_cccapi), ssid);
    }

    /**
     * Set Authorization Header for CCC Platform
     *
     * @throws RuntimeException if required headers are missing
     */
    protected void withSSIDAuthHeader() {
        validateSSID();
        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader("ssid", ssid);
    }

    /**
     * Set Authorization Header for CCC Platform
     *
     * @throws RuntimeException if required headers are missing
     */
    protected void withAuthHeader(final String applId, final String channelType) {
        // Same check and clearing as withAuthHeader(). It then adds a JSON content type plus the
        // application and channel values, under header names read from string resources.
        validateSSID();
        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader("Content-Type", "application/json");
        asyncHttpClient.addHeader(context.getString(R.string.header_session_token_cccapi), ssid);
        asyncHttpClient.addHeader(context.getString(R.string.applId), applId);
        asyncHttpClient.addHeader(context.getString(R.string.channelType), channelType);
    }

    private void fill(LogonClaimRequest request) {
        request.setInsurancecompanycode(env.getINSURANCE_COMPANY_CODE());
    }

    /**
     * Validates present of SSID for session.
     *
     * @throws RuntimeException if no SSID is set
     */
    protected void validateSSID() {
        if (ssid == null) {
            throw new RuntimeException("SSID not set! Please logon and set the session SSID.");
        }
    }

    protected String withSSID(String url) {
        validateSSID();
        // Example: with ssid S, "a/b?x=1" becomes "a/b?x=1&ssid=S", while "a/b" becomes "a/b/S".
        if (url.indexOf('?') != -1) {
            return url + "&ssid=" + ssid;
        } else {
            return url + "/" + ssid;
        }
    }

    public static void setSSID(String s) {
        ssid = s;
    }

    /**
     * Determines if has been authenticated.
     * Supposition is that ssid is valid if has been set
     */
    public boolean isAuthenticated() {
        // Only checks that some logon has set ssid; a value set through another instance counts as
        // well.
        if (ssid != null) {
            return true;
        }
        return false;
    }

    public void drpMSOLogonUserPass(String userName, String pass, CCCAPIRequestCallback<MSOSessionResponse> callback) throws Exception {
        // Tags the request source before the shared password logon. staffLogonUserPass does the
        // same with a different value.
        this.addHeader("requestSource", "DRP");
        this.logonMSOUserPass(userName, pass, callback);
    }

    public void drpLogonUserPass(String userName, String pass, CCCAPIRequestCallback<SessionResponse> callback) throws Exception {
        this.addHeader("requestSource", "DRP");
        this.logonUserPass(userName, pass, callback);
    }

    public void drpLogonUserPass(String userName, String pass, OnCCCAPIActionCallback callback) {
        this.addHeader("requestSource", "DRP");
        this.logonUserPass(userName, pass, callback);
    }

    public void staffLogonUserPass(String userName, String pass, OnCCCAPIActionCallback callback) throws Exception {
        this.addHeader("requestSource", "QESTF");
        this.logonUserPass(userName, pass, callback);
    }

    public void logonMSOUserPass(String user, String pwrd, final OnCCCAPIActionCallback callback) {

        try {
            this.logonMSOUserPass(user, pwrd, new BaseCCCAPIRequestCallback<MSOSessionResponse>() {
                @Override
                public TypeReference<MSOSessionResponse> getSuccessTypeReference() {
                    return new TypeReference<MSOSessionResponse>() {
                    };
                }

                @Override
                public void onSuccess(MSOSessionResponse response) {
                    // Unlike onLogon, callback.onSuccess is reached only if reading the ssid does
                    // not throw.
                    ssid = response.getSsid();
                    callback.onSuccess();
                }

                @Override
                public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                    callback.onFailure(response, statusCode, throwable);
                }
            });
        } catch (Exception ex) {
            callback.onFailure(null, 500, ex);
        }
    }

    public void logonUserPass(String user, String pwrd, final OnCCCAPIActionCallback callback) {

        try {
            this.logonUserPass(user, pwrd, new BaseCCCAPIRequestCallback<SessionResponse>() {
                @Override
                public TypeReference<SessionResponse> getSuccessTypeReference() {
                    return new TypeReference<SessionResponse>() {
                    };
                }

                @Override
                public void onSuccess(SessionResponse response) {
                    ssid = response.getSsid();
                    callback.onSuccess();
                }

                @Override
                public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                    callback.onFailure(response, statusCode, throwable);
                }
            });
        } catch (Exception ex) {
            callback.onFailure(null, 500, ex);
        }
    }

    public void logonMSOUserPass(String user, String pwrd, CCCAPIRequestCallback<MSOSessionResponse> callback) throws Exception {
        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);
        // The credentials go as basic auth and the request body is null. logonUserPass below sends
        // the same request shape.
        asyncHttpClient.setBasicAuth(user, pwrd);

        super.execute(null, PASSWORD_LOGON_URL, callback);
    }

    public void logonUserPass(String user, String pwrd, CCCAPIRequestCallback<SessionResponse> callback) throws Exception {
        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);
        asyncHttpClient.setBasicAuth(user, pwrd);
        super.execute(null, PASSWORD_LOGON_URL, callback);
    }

    private String getPwordAuthUrl(ENV env) {
        String urlStr = "";
        // Any other environment is served at its own base URL.
        switch(env.getENV_NAME()){
            case "INT":
                urlStr = "https://servicesint.aws.vendor-portal.example/basic/services/auth/v2/login";
                break;
            case "CT":
                urlStr = "https://servicesct.vendor-portal.example/basic/services/auth/v2/login";
                break;
            case "QA":
                urlStr = "https://servicesqa.aws.vendor-portal.example/basic/services/auth/v2/login";
                break;
            case "PROD":
                urlStr = "https://services.vendor-portal.example/basic/services/auth/v2/login";
                break;
            default:
                urlStr = env.getURL(R.string.deployed_app_context_auth, R.string.dc_uri_password_logon);
        }
        return urlStr;
    }
}
