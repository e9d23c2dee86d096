/*
 * Adds an optional comment feature to the landscape photo capture screen: an icon placed first in
 * the additional_icons row opens a comment fragment that slides up into wrap_comment_cap.
 * Subclasses decide where the text is stored through saveComment and retrieveComment, and the
 * fragment closes itself by calling dismissCommentCap or submitCommentCap. Capture events from the
 * base class show or hide the icon, and the icon is also hidden while the fragment is open.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.qephotocapture.R;

public abstract class QEPhotoCaptureCommentLandscapeActivity extends QEPhotoCaptureLandscapeActivity
        implements PhotoCaptureCommentFragment.CommentFragementButtonListener {

    private ImageView commentIcon;
    private PhotoCaptureCommentFragment photoCaptureCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.additional_icons);


        // Without the additional_icons row no icon is created, so commentsEnabled is false and
        // every show or hide call does nothing.
        if (linearLayout != null) {
            commentIcon = new ImageView(this);
            commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_icon));
            commentIcon.setContentDescription("Comment Icon");
            linearLayout.addView(commentIcon, 0);
            if (!commentsEnabled()) {
                // INVISIBLE keeps the icon's space in the row even when comments are off.
                commentIcon.setVisibility(View.INVISIBLE);
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_photo_capture);
            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toggleComment(v);
                }
            });
        }
    }

    // Abstract methods
    public abstract void saveComment(String s);

    public abstract String retrieveComment();

    @Override
    public void onEventMainThread(MainThreadEvent event) {
        // The base class handles the event first; only the three swap events below change the
        // icon.
        super.onEventMainThread(event);

        switch (event.getType()) {
            case SWAP_TO_RETAKE_USE:
                showCommentBox();
                break;
            case SWAP_TO_CAPTURE:
                hideCommentBox();
                break;
            case SWAP_TO_CONTINUE:
                showCommentBox();
                break;
        }
    }


    //Comment Cap Icon functionality
    protected boolean commentsEnabled() {
        // The string resource must read true in any letter case, so "TRUE" enables comments and
        // "yes" does not.
        return commentIcon != null && "true".equalsIgnoreCase(getResources().getString(R.string.EnablePhotoCaptureComments));
    }

    private void showCommentBox() {
        if (commentsEnabled()) {
            commentIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideCommentBox() {
        if (commentsEnabled()) {
            commentIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleComment(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // A new fragment is made on each tap and kept in the field so that dismiss and submit
        // remove this same instance.
        photoCaptureCommentFragment = new PhotoCaptureCommentFragment();

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0);
        fragmentTransaction.add(R.id.wrap_comment_cap, photoCaptureCommentFragment);
        // Commits synchronously, so the fragment is already added when setComment runs below.
        fragmentTransaction.commitNow();

        // Only a non-empty stored comment prefills the box; retrieveComment is called up to three
        // times here.
        if (retrieveComment() != null && !retrieveComment().equals("")) {
            photoCaptureCommentFragment.setComment(retrieveComment());
        }
        hideCommentBox();
    }

    @Override
    public void dismissCommentCap() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // No enter animation, and slide_out_up as the exit, so the box slides upward as it is
        // removed.
        fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_up);
        fragmentTransaction.remove(photoCaptureCommentFragment);
        fragmentTransaction.commit();
        showCommentBox();
    }

    @Override
    public void submitCommentCap(String comment) {
        // The comment goes to the subclass before the fragment is removed.
        saveComment(comment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_up);
        fragmentTransaction.remove(photoCaptureCommentFragment);
        fragmentTransaction.commit();
        showCommentBox();
    }
}
