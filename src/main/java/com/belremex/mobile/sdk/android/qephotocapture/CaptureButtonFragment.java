/*
 * Inflates the capture button and, on each press, posts a take-picture event on the camera button
 * bus for the camera preview to act on.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * The capture button of the photo capture screens: a press asks the camera preview for a picture.
 */
public class CaptureButtonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_button, container, false);
        view.findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the preview fragment registered on this bus while resumed reacts; presses
                // at other times have no effect there.
                CommonEventBus.cameraButtonEventBus.post(Event.TAKE_PICTURE_EVENT);
            }
        });
        return view;
    }
}
