package com.belremex.testsupport;

import android.content.Context;
import android.net.Uri;

import com.belremex.sdk.android.services.R;
import com.belremex.standin.ClaimsServer;

import java.io.File;

/**
 * Starts the stand-in claims server on the port of the app's service_base_url setting.
 */
public final class StandIn {

    private StandIn() {
    }

    public static ClaimsServer start(Context context) throws Exception {
        int port = Uri.parse(context.getString(R.string.service_base_url)).getPort();
        ClaimsServer server = new ClaimsServer(port, new File("stubs/claims.json"));
        server.start();
        return server;
    }
}
