package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns captured pictures into the JPEG bytes that are stored.
 */
public class QEImageHelper {

    public static ByteArrayOutputStream compressAsJPEG(Bitmap bitmap, int quality) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        return jpeg;
    }
}
