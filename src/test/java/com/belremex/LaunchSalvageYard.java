package com.belremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The salvage-yard app's start (see README), run like LaunchApp: it logs the yard's user on
 * against the stand-in server with the SDK's password logon, runs the SDK in the salvage-yard mode
 * and opens the SDK's first salvage-yard screen, then prints its texts and saves it as
 * target/salvage-yard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSalvageYard {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClaimsServer server = StandIn.start(app);
        try {
            Claims.logOnUser(app, "yard4501", "salvage-4501");
            QV_MODE.set(app, QV_MODE.SALVOR);
            Activity screen = Robolectric.buildActivity(EnterSalvageYardActivity.class, new Intent(app, EnterSalvageYardActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LaunchApp.show(screen, new File("target/salvage-yard.png"));
        } finally {
            server.stop();
        }
    }
}
