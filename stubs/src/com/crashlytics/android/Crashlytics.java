package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit of the crash-reporting service, which is not served.
 */
public class Crashlytics extends Kit {
}
