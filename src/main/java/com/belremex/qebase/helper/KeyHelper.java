/*
 * Builds the per-claim storage keys from the claim reference id and publishes them in shared
 * static state, the SDK's RunTimeVariableProvider and AppState, where later readers such as the
 * video collection handler find them. The image collection key is also stored in the data service
 * under a pointer key. setupKeys must run before anything reads these keys for a claim.
 */
package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.CustomerPhotoCaptureActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.services.data.DataService;

/**
 * Derives the keys of the claim's stored data: its image and video collections, its estimate and
 * the estimate's PDF.
 */
public class KeyHelper {

    private static final String ESTIMATE_KEY_PREFIX = "quick.estimate.estimate.";

    public static void setupKeys(String claimRefId, Context context) {
        // A null id leaves every key and AppState value as it was.
        if (claimRefId == null) {
            return;
        }
        // The image key lowercases the id and joins it with a hyphen, but the video key appends
        // the id as given with no separator.
        String imageCollectionKey = context.getString(R.string.image_collection_key) + "-" + claimRefId.toLowerCase();
        RunTimeVariableProvider.setImageCollectionKey(imageCollectionKey);
        RunTimeVariableProvider.setVideoCollectionKey(context.getString(R.string.video_collection_key) + claimRefId);
        AppState.ESTIMATE_KEY = ESTIMATE_KEY_PREFIX + claimRefId;
        AppState.ESTIMATE_PDF_NAME = context.getString(R.string.estimate_pdf_name);
        try {
            DataService.getInstance(context).saveForType(CustomerPhotoCaptureActivity.IMAGE_COLLECTION_POINTER, imageCollectionKey);
        } catch (Exception e) {
            // The in-memory keys are already set when this is thrown.
            throw new IllegalStateException("Unable to initialize dataservice", e);
        }
    }
}
