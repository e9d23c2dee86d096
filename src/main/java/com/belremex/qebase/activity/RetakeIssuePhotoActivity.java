/*
 * Replaces the base review's sections with one RetakeIssuePhotoActivityFragment per key of
 * AppState.issuePhotoList, each told its reason through the retake_category argument. isRetakeMode
 * forces retake submission whatever the intent carries, and onSubmitted sets
 * AppState.submitRetakeSuccess before the base opens the summary.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.fragment.RetakeIssuePhotoActivityFragment;

/**
 * The photos the adjuster asks for again: one section per reason. Submitting sends them in retake
 * mode.
 */
public class RetakeIssuePhotoActivity extends ReviewPhotosActivity {

    @Override
    protected void addSections() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An empty map adds no fragments and commits an empty transaction.
        for (String reason : AppState.issuePhotoList.keySet()) {
            RetakeIssuePhotoActivityFragment fragment = new RetakeIssuePhotoActivityFragment();
            Bundle args = new Bundle();
            args.putString(getString(R.string.retake_category), reason);
            fragment.setArguments(args);
            transaction.add(R.id.review_sections_container, fragment);
        }
        transaction.commit();
    }

    @Override
    protected boolean isRetakeMode() {
        return true;
    }

    @Override
    protected void onSubmitted() {
        // Set before super, which finishes this screen.
        AppState.submitRetakeSuccess = true;
        super.onSubmitted();
    }
}
