/*
 * Asks the claim's media server for the claim's status through a single GET request sent with the
 * session header, reporting every result through the callback.
 */
package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * REST client of the claim's status on the server.
 */
public class StatusClientService extends CCCAPIAuthClientService {

    private final String STATUS_URL;

    public StatusClientService(ENV env) {
        super(env);
        // Built once per instance from the environment.
        STATUS_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_status);
    }

    public void getStatus(BaseCCCAPIRequestCallback<StatusResponse> callback) {
        try {
            withAuthHeader();
            execute(null, STATUS_URL, callback);
        } catch (Exception e) {
            // Failures before the request is sent are reported as status 500 with a null body, so
            // callers handle one path only.
            callback.onFailure(null, 500, e);
        }
    }
}
