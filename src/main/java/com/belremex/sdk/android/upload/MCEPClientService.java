package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * REST client of the claim's photo estimate: logon (inherited), media upload and the estimate.
 */
public class MCEPClientService extends CCCAPIAuthClientService {

    public MCEPClientService(ENV env) {
        super(env);
    }
}
