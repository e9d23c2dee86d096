package com.belremex.qebase.appconfig;

import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app's screens share while it runs: the logged-on claim, the keys of its stored data
 * (set by KeyHelper) and the adjuster's retake request.
 */
public class AppState {

    public static String CLAIM_REF_ID;
    public static String LAST_NAME;
    public static String VIDEO_COLLECTION_KEY;
    /** Store key of the claim's estimate (TcorResponse). */
    public static String ESTIMATE_KEY;
    /** Store key and file name of the estimate's PDF. */
    public static String ESTIMATE_PDF_NAME;
    /** Store key of the local store's pass phrase. */
    public static String DB_PASS_PHRASE;

    /** Set when the start screen opens the next screen straight away. */
    public static boolean FLAG_HOP_FROM_SPLASH_SCREEN;
    /** Set once the photos the adjuster asked for were sent. */
    public static boolean submitRetakeSuccess;

    /** The photos the adjuster asks to retake, by reason. */
    public static Map<String, List<RetakeImage>> issuePhotoList = new HashMap<>();
    public static RequestVideo requestedVideo;

    /** The photos the full-screen viewer shows. */
    public static ImageCollectionViewImageData imageCollectionViewImageData;
    /** The photo being retaken from the review screen. */
    public static ImageItem imageItemContext;
}
