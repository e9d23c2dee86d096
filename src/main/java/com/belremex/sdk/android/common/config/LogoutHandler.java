package com.belremex.sdk.android.common.config;

import android.app.Activity;

/**
 * Logs the user out when an SDK screen asks for it.
 */
public interface LogoutHandler {

    void logout(Activity activity);
}
