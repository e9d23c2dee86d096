/*
 * Boots the app under Robolectric as a single JUnit test. It starts the claims server through
 * StandIn and resolves the manifest's launcher activity. It then builds each activity that the
 * previous one started, until no further activity is started, and passes the last one to show.
 * show prints the screen's visible texts and renders it to a PNG; LaunchRepairShop and
 * LaunchSalvageYard call it too. The server is stopped in finally on every path, early returns
 * included.
 */
package com.belremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start command (see README): starts the stand-in server, launches the app from the
 * manifest's launcher intent under Robolectric, follows the screens it opens, then prints the
 * visible texts of the screen it reaches and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * The class-level GraphicsMode NATIVE makes root.draw in show paint real pixels into the saved
     * bitmap.
     */
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClaimsServer server = StandIn.start(app);
        try {
            System.out.println("Application started: " + app.getClass().getName());
            // setPackage limits the lookup to this app's own activities.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            // A build without a launcher activity ends the run with a message rather than a test
            // failure.
            if (info == null) {
                System.out.println("No launcher activity is in the build yet.");
                return;
            }
            launcher.setClassName(app, info.activityInfo.name);
            try {
                // The class is loaded before it is built, so a manifest entry without its class
                // also ends with a message instead of an exception.
                Class.forName(info.activityInfo.name);
            } catch (ClassNotFoundException e) {
                System.out.println("The launcher activity " + info.activityInfo.name + " is not in the build yet.");
                return;
            }
            Activity screen = null;
            // Each pass sets up one activity, then runs the main looper for five seconds of
            // simulated time so that posted and delayed work, such as a splash screen starting the
            // next activity, can happen. The intent it started becomes the next one to build. The
            // loop stops when nothing was started or the intent names no component, and screen
            // keeps the last activity built.
            for (Intent next = launcher; next != null && next.getComponent() != null; ) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                next = shadowOf(app).getNextStartedActivity();
            }
            show(screen, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the screen's name and visible texts and saves it as a PNG.
     */
    static void show(Activity screen, File png) throws Exception {
        System.out.println("Screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap rejects a zero
        // width or height, which a root that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their labels print too; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
