package com.belremex.qebase.activity;

import android.content.Intent;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;

/**
 * The claim's damage video step. Once the video is used, the step is done, and the photo review
 * follows when the start screen asks for it (START_REVIEW_ACTIVITY).
 */
public class VideoCaptureActivity extends VideoCaptureLandscapeActivity {

    /** Extra key the start screen sets when the photo review follows the video. */
    public static final String START_REVIEW_ACTIVITY = "START_REVIEW_ACTIVITY";

    @Override
    public void setResult() {
        Utility.getPreferences(this).edit().remove(getString(R.string.shared_pref_key_for_video_screen)).apply();
        super.setResult();
        if (getIntent().getBooleanExtra(START_REVIEW_ACTIVITY, false)) {
            startActivity(new Intent(this, ReviewPhotosActivity.class));
        }
    }
}
