package com.belremex.sdk.android.common.provider;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values the SDK needs at run time that depend on the logged-on claim.
 */
public class RunTimeVariableProvider {

    private static final String IMAGE_COLLECTION_KEY = "runtime.image.collection.key";

    private static String videoCollectionKey;
    private static String imageCollectionKey;

    public static String getImageCollectionKey() {
        return imageCollectionKey;
    }

    public static void setImageCollectionKey(String imageCollectionKey) {
        RunTimeVariableProvider.imageCollectionKey = imageCollectionKey;
    }

    /**
     * Keeps the current image collection key in the preferences, so that it outlives the process.
     */
    public static void saveImageCollectionKey(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(IMAGE_COLLECTION_KEY, imageCollectionKey).apply();
    }

    public static String getVideoCollectionKey() {
        return videoCollectionKey;
    }

    public static void setVideoCollectionKey(String videoCollectionKey) {
        RunTimeVariableProvider.videoCollectionKey = videoCollectionKey;
    }
}
