/*
 * Fetches the app configuration values for a request and hands the typed response to the caller's
 * callback. The endpoint is resolved once at construction; each call runs withAuthHeader and then
 * execute.
 */
package com.belremex.sdk.android.servicesappconfig;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.AppConfigRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;

/**
 * REST client of the app's configuration for the logged-on claim.
 */
public class AppConfigClientService extends CCCAPIAuthClientService {

    private final String APP_CONFIG_URL;

    public AppConfigClientService(ENV env) {
        super(env);
        // Built through ENV from a deployed-context resource and a URI resource, so the URL
        // follows the environment.
        APP_CONFIG_URL = env.getURL(R.string.deployed_app_context_app_config, R.string.dc_uri_app_config);
    }

    public void getAppConfigValues(AppConfigRequest request, BaseCCCAPIRequestCallback<AppConfigResponse> callback) throws Exception {
        withAuthHeader();
        execute(request, APP_CONFIG_URL, callback);
    }
}
