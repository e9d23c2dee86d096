package com.belremex.qebase.activity;

import android.app.Activity;

/**
 * The screens an app built on this base may replace with its own.
 */
public class QeActivityProvider {

    private static Class<? extends Activity> loginActivity = LoginActivity.class;

    public static Class<? extends Activity> getLoginActivity() {
        return loginActivity;
    }

    public static void setLoginActivity(Class<? extends Activity> loginActivity) {
        QeActivityProvider.loginActivity = loginActivity;
    }
}
