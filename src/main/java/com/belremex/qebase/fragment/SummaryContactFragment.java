/*
 * Shows a contact card with a title, a message and one call button. Pressing the button hands the
 * click to the host activity's onContactAdjuster, so the host must implement
 * PostEstimateActionListener. The card holds no state and takes no arguments.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;

/**
 * The card that calls the claim's contact number.
 */
public class SummaryContactFragment extends LogSupportAppCompatFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.contact_card_title),
                getString(R.string.contact_card_message));
        // The activity is cast on each click, not when the card is built.
        SummaryCards.addButton(card, R.id.contact_call_button, R.string.contact_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostEstimateActionListener) getActivity()).onContactAdjuster(v);
            }
        });
        return card;
    }
}
