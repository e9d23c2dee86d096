/*
 * Builds the card of a booked appointment from fragment arguments, so the values survive when the
 * fragment is re-created. newInstance packs the title, shop, appointment and booking time into a
 * Bundle. onCreateView unpacks them, draws the card through SummaryCards and wires its cancel
 * button to the host activity, which must implement PostEstimateActionListener.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The booked appointment's card: the shop, the appointment's window and when it was booked.
 */
public class ApptConfirmationCardFragment extends LogSupportAppCompatFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_APPRAISER = "appraiser";
    private static final String ARG_APPOINTMENT = "appointment";
    private static final String ARG_CREATED = "created";

    public static ApptConfirmationCardFragment newInstance(String title, Appraiser appraiser,
                                                           MobileAppointment appointment, Long createdUtcMillis) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_APPRAISER, appraiser);
        args.putSerializable(ARG_APPOINTMENT, appointment);
        // createdUtcMillis must not be null, because it is unboxed to a long here.
        args.putLong(ARG_CREATED, createdUtcMillis);
        ApptConfirmationCardFragment fragment = new ApptConfirmationCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The subtitle puts the booking time into the appt_booked_on string, using a fixed US
        // pattern in the device's time zone; for example, 0 ms in a UTC zone gives "Jan 01, 1970".
        View card = SummaryCards.inflate(inflater, container, args.getString(ARG_TITLE),
                getString(R.string.appt_booked_on, new SimpleDateFormat("MMM dd, yyyy", Locale.US)
                        .format(new Date(args.getLong(ARG_CREATED)))));
        Appraiser appraiser = (Appraiser) args.getSerializable(ARG_APPRAISER);
        MobileAppointment appointment = (MobileAppointment) args.getSerializable(ARG_APPOINTMENT);
        // A missing shop or appointment just leaves out its lines; the card and its button still
        // show.
        if (appraiser != null) {
            SummaryCards.addText(card, appraiser.getName());
            SummaryCards.addText(card, appraiser.getAddress());
        }
        if (appointment != null) {
            // Start and end are joined exactly as the appointment returns them, with no formatting
            // of their own.
            SummaryCards.addText(card, appointment.getAppointmentStartTime() + " - " + appointment.getAppointmentEndTime());
        }
        // The activity is cast only at click time, so a host that doesn't implement
        // PostEstimateActionListener fails with ClassCastException only when the button is
        // pressed.
        SummaryCards.addButton(card, R.id.appt_cancel_button, R.string.cancel_appointment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostEstimateActionListener) getActivity()).onCancelAppointment(v);
            }
        });
        return card;
    }
}
