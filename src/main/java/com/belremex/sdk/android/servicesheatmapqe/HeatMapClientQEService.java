/*
 * Fetches the heat map response with no request body and relays it to a ServiceRequestCallback.
 * The caller's callback gets onStart first. An inner CCCAPIRequestCallback then forwards its type
 * reference, success and failure to the caller's callback.
 */
package com.belremex.sdk.android.servicesheatmapqe;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.response.HeatMapResponseQE;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * REST client of the heat maps that show where the estimate found damage.
 */
public class HeatMapClientQEService extends CCCAPIAuthClientService {

    private final String HEATMAP_URL;

    public HeatMapClientQEService(ENV env) {
        super(env);
        HEATMAP_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_heatmaps);
    }

    public void getHeatmapsQE(final ServiceRequestCallback<HeatMapResponseQE, RESTErrorResponse> callback) throws Exception {
        withAuthHeader();
        // onStart is called before execute, so it has already fired if execute throws.
        callback.onStart();
        execute(null, HEATMAP_URL, new CCCAPIRequestCallback<HeatMapResponseQE>() {
            @Override
            public TypeReference<HeatMapResponseQE> getSuccessTypeReference() {
                return callback.getSuccessTypeReference();
            }

            @Override
            public void onSuccess(HeatMapResponseQE response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                // Status code and throwable pass through unchanged, unlike the handler-style
                // clients, whose completion gets only the error response.
                callback.onFailure(response, statusCode, throwable);
            }
        });
    }
}
