package com.belremex.qebase.activity;

import android.app.Activity;

/**
 * The screens of the app that the base's screens start by role.
 */
public class QeActivityProvider {

    public static Class<? extends Activity> getLoginActivity() {
        return LoginActivity.class;
    }
}
