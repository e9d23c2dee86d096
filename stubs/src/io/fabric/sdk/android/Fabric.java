package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-reporting service, which is not served. It only records which
 * kits the app started; nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        Log.i("Fabric", "crash reporting stand-in started with " + kits.length + " kit(s)");
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
