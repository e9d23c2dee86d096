package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a shop's photos to the photo screen, outside the Intent (they are too big for one).
 */
public class ShopPhotosImageInterActivityCache {

    public static List<Bitmap> imageCache = new ArrayList<>();
}
