package com.belremex.sdk.android.common.callback;

import android.content.Context;

/**
 * Implemented by an activity that logs out by itself when the user picks logout.
 */
public interface OnLogout {

    void onCalledLogout(Context context);
}
