/*
 * Shows a summary card that lists the start time of each video call in the history given to
 * newInstance. The history travels in the fragment's arguments bundle as a Serializable.
 * onCreateView reads it back from there and adds one text line to the card per call, in list
 * order.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card of the video calls the owner had with the adjuster.
 */
public class VideoChatCardFragment extends LogSupportAppCompatFragment {

    private static final String ARG_HISTORY = "history";

    /**
     * The history goes into the arguments bundle rather than a field, so the system can rebuild
     * the fragment with it.
     */
    public static VideoChatCardFragment newInstance(VideoCallHistory history) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_HISTORY, history);
        VideoChatCardFragment fragment = new VideoChatCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.video_chat_card_title), null);
        VideoCallHistory history = (VideoCallHistory) getArguments().getSerializable(ARG_HISTORY);
        // Each line shows a short month name, a two-digit day, the year and a twelve-hour time
        // with its AM/PM marker. Month names are US English whatever the device locale; the time
        // zone is the device default.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.US);
        // Each entry is a start time in epoch milliseconds for new Date; an empty list leaves the
        // card with only its title.
        for (Long start : history.getVideoCallList()) {
            SummaryCards.addText(card, format.format(new Date(start)));
        }
        return card;
    }
}
