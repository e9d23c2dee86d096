/*
 * Sends a claim's details to the claim details endpoint of the environment given at construction.
 * The URL is resolved once in the constructor, and every save reuses it.
 */
package com.belremex.developer.servicesclaimcontact;

import android.content.Context;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;

/**
 * REST client of the claim's details.
 */
public class ClaimContactService extends CCCAPIAuthClientService {

    private final String CLAIM_DETAILS_URL;

    public ClaimContactService(Context context, ENV env) {
        super(env);
        CLAIM_DETAILS_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_claim_details);
    }

    public void saveClaimDetails(SaveClaimDetailsRequest request, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) throws Exception {
        // withAuthHeader runs before execute so that the auth header is already in place when the
        // request is sent.
        withAuthHeader();
        execute(request, CLAIM_DETAILS_URL, callback);
    }
}
