/*
 * Fetches the list of photos and the video the adjuster asks to be taken again, using one GET
 * endpoint of the claim's media server. Results and failures both arrive only through the caller's
 * callback.
 */
package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.domain.retake.RetakeImageList;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * REST client of the photos and the video the adjuster asks for again.
 */
public class RetakeImagesService extends CCCAPIAuthClientService {

    private final String RETAKE_URL;

    public RetakeImagesService(ENV env) {
        super(env);
        // The URL is built once from the environment and reused by every call.
        RETAKE_URL = env.getURL(R.string.deployed_app_context_mcep, R.string.dc_uri_retake);
    }

    public void getRetakeImages(BaseCCCAPIRequestCallback<RetakeImageList> callback) {
        try {
            // The session header is attached before execute, so the request goes out with it.
            withAuthHeader();
            execute(null, RETAKE_URL, callback);
        } catch (Exception e) {
            // Any exception from setting the header or starting the request reaches the callback
            // as status 500 with no response body.
            callback.onFailure(null, 500, e);
        }
    }
}
