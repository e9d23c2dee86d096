package com.belremex.sdk.android.common.provider;

/**
 * Values the SDK needs at run time that depend on the logged-on claim.
 */
public class RunTimeVariableProvider {

    private static String videoCollectionKey;

    public static String getVideoCollectionKey() {
        return videoCollectionKey;
    }

    public static void setVideoCollectionKey(String videoCollectionKey) {
        RunTimeVariableProvider.videoCollectionKey = videoCollectionKey;
    }
}
