/*
 * Builds the review sections in addSections, which subclasses override, and marks the review step
 * pending in preferences. Submit disables the button and hands the sending to ReviewController
 * with isRetakeMode. Its callbacks return on the UI thread: they update the progress bar, restore
 * the button and show the message on failure, or call onSubmitted, which clears the step marker
 * and opens the summary. Through the two listener interfaces the section fragments can enable
 * Submit again.
 */
package com.belremex.qebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.belremex.qebase.R;
import com.belremex.qebase.fragment.ReviewPhotosActivityFragment;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.qebase.review.ReviewController;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The claim's photos before they are sent: one section per photo type, where each photo can be
 * retaken and additional photos added. Submit sends the photos and videos; the summary follows.
 */
public class ReviewPhotosActivity extends LogSupportActivity implements iDeleteAdditionalImage, iPhotoPendingUpload {

    /**
     * Only the presence of this extra selects retake mode; its value is never read.
     */
    public static final String EXTRA_RETAKE_MODE = "express.estimate.photo.retake.mode";

    /**
     * Permission results that reach onRequestPermissionsResult are handed to this helper.
     */
    public PermissionsHelper permissionsHelper;
    private DataService dataService;
    private Button submitButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_photos);
        permissionsHelper = new PermissionsHelper(this);
        try {
            dataService = DataService.getInstance(this);
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(this, e);
        }
        submitButton = findViewById(R.id.review_submit_button);
        progressBar = findViewById(R.id.review_progress);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The marker is written each time the screen is created and removed only in onSubmitted,
        // so review stays pending until a submit succeeds.
        Utility.getPreferences(this).edit()
                .putString(getString(R.string.shared_pref_key_for_review_screen), getString(R.string.shared_pref_key_for_review_screen))
                .apply();
        // After recreation the fragment manager restores the sections, so adding them again would
        // show each one twice.
        if (savedInstanceState == null) {
            addSections();
        }
    }

    /**
     * One section per photo type the claim has; VIN photos show among the information photos.
     */
    protected void addSections() {
        // Titles are matched to types by index, so the array needs at least four entries in the
        // order vehicle, damage, information, additional.
        String[] titles = getResources().getStringArray(R.array.review_section_titles);
        IMAGE_TYPE[] types = {IMAGE_TYPE.VEHICLE, IMAGE_TYPE.DAMAGE, IMAGE_TYPE.INFORMATION, IMAGE_TYPE.ADDITIONAL};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < types.length; i++) {
            // Each fragment's tag is a JSON string built by hand with the title, icon and the
            // type's string form, for example {"title": "<title 0>", "icon": "icon_photos",
            // "type": "<VEHICLE as text>"}.
            transaction.add(R.id.review_sections_container, new ReviewPhotosActivityFragment(),
                    "{\"title\": \"" + titles[i] + "\", \"icon\": \"icon_photos\", \"type\": \"" + types[i] + "\"}");
        }
        transaction.commit();
    }

    protected boolean isRetakeMode() {
        return getIntent().hasExtra(EXTRA_RETAKE_MODE);
    }

    private void submit() {
        // The button stays disabled until a failure or one of the listener callbacks enables it
        // again.
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new ReviewController(this).reviewSubmit(isRetakeMode(), new ReviewController.ReviewSubmissionCallback() {
            @Override
            public void onSubmitComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSubmitted();
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                        MessageHelper.showPopupError(ReviewPhotosActivity.this, message);
                    }
                });
            }

            @Override
            public void onSubmissionProgress(final int percentage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percentage);
                    }
                });
            }

            // Per-photo and per-video results are not shown; only the overall percentage moves the
            // progress bar.
            @Override
            public void onPhotoUploadSuccess(CapturedPhotoInfo info, int pendingUploads) {
            }

            @Override
            public void onVideoUploadSuccess(VideoItem info) {
            }
        });
    }

    /**
     * The photos are sent: the review step is done and the summary opens.
     */
    protected void onSubmitted() {
        // With the marker gone, the start screen no longer sends the claim back to review.
        Utility.getPreferences(this).edit().remove(getString(R.string.shared_pref_key_for_review_screen)).apply();
        Intent intent = new Intent(this, SummaryActivity.class);
        intent.putExtra(SummaryActivity.INTENT_FROM_PHOTO_SUBMIT, true);
        // CLEAR_TOP removes any screens above a summary already in the task and brings that
        // summary forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public DataService getDataService() {
        return dataService;
    }

    @Override
    public void onPhotoFoundPendingUpload(boolean pending) {
        // These listeners only ever enable Submit; false leaves it as it is.
        if (pending) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onDeletedAdditionalImage(boolean deleted) {
        if (deleted) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the results after the base class has handled them.
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
    }
}
