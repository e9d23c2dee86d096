package com.belremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belremex.sdk.android.uiquickvaluation.activity.ShopSelectionActivity;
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
 * The repair-shop app's start (see README), run like LaunchApp: it logs a multi-shop user on
 * against the stand-in server with the SDK's repair-shop logon, runs the SDK in the repair-shop
 * (DRP) mode and opens the SDK's shop selection, then prints its texts and saves it as
 * target/repair-shop.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRepairShop {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClaimsServer server = StandIn.start(app);
        try {
            Claims.logOnRepairShop(app, "mso.texas", "repairs-2026");
            QV_MODE.set(app, QV_MODE.DRP);
            Activity screen = Robolectric.buildActivity(ShopSelectionActivity.class, new Intent(app, ShopSelectionActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LaunchApp.show(screen, new File("target/repair-shop.png"));
        } finally {
            server.stop();
        }
    }
}
