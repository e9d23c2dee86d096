package com.belremex.testsupport;

import android.content.Context;
import android.net.Uri;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.persistence.impl.LevelDBPersistenceService;
import com.belremex.standin.ClaimsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs the stand-in claims server for a test, on the port of the app's service_base_url setting,
 * with no session open and an empty local store at the start.
 */
public final class StandIn extends ExternalResource {

    public ClaimsServer server;

    public static ClaimsServer start(Context context) throws Exception {
        int port = Uri.parse(context.getString(R.string.service_base_url)).getPort();
        ClaimsServer server = new ClaimsServer(port, new File("stubs/claims.json"));
        server.start();
        return server;
    }

    @Override
    protected void before() throws Exception {
        server = start(RuntimeEnvironment.getApplication());
        CCCAPIAuthClientService.setSSID(null);
        forgetLocalStore();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * The local store is a process-wide singleton; the next use opens a new one in this test's
     * files folder.
     */
    private static void forgetLocalStore() throws Exception {
        Field instance = DataService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field stores = LevelDBPersistenceService.class.getDeclaredField("instances");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }
}
