/*
 * Lists what the adjuster asks to be sent again, reading it from AppState, which must be filled
 * before the view is built. Each reason becomes one text block with its photo labels indented
 * beneath it. A line is added when a video is requested, and a button layout is inflated into the
 * card's actions row. This card uses the framework android.app.Fragment rather than the support
 * base class.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.util.List;
import java.util.Map;

/**
 * The card of what the adjuster asks for again: the photos, by reason, and the video. Its button
 * calls the host's goToRetakeIssuePhotoScreen.
 */
public class RequestMediaCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.request_media_card_title),
                getString(R.string.additional_photos_information_required));
        for (Map.Entry<String, List<RetakeImage>> reason : AppState.issuePhotoList.entrySet()) {
            // Example: reason "Blurry" with labels "Front" and "Rear" gives the lines "Blurry:", "
            // Front" and "  Rear" in a single text view.
            StringBuilder text = new StringBuilder(reason.getKey()).append(":");
            for (RetakeImage image : reason.getValue()) {
                text.append("\n  ").append(image.getLabel());
            }
            SummaryCards.addText(card, text);
        }
        // A null request and a request without a video both add no video line.
        if (AppState.requestedVideo != null && AppState.requestedVideo.isVideoRequested()) {
            SummaryCards.addText(card, getString(R.string.request_media_video));
        }
        ((ViewGroup) card.findViewById(R.id.card_actions))
                .addView(inflater.inflate(R.layout.view_request_media_button, (ViewGroup) card.findViewById(R.id.card_actions), false));
        return card;
    }
}
