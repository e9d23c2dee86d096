/*
 * Builds the estimate's card and updates it as the screen learns more. onCreateView parses the
 * fragment tag with Jackson into ReviewPhotoTag and uses only its title. It adds an empty text
 * line and five buttons, each forwarding to the host's PostEstimateActionListener, then applies
 * the current action visibility. Later the host calls setupEstimate to fill the text and stop the
 * refresh spinner, and hideActions or showActions to toggle the three follow-on buttons. Those
 * toggles may come before the view exists, because the flag is kept and applied when the card is
 * built.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The estimate's card: its date and total, with viewing and sharing the PDF, and the actions that
 * follow the estimate (finding a repair facility, asking for payment, cancelling the claim). The
 * tag carries the card's title as JSON.
 */
public class SummaryEstimate extends LogSupportAppCompatFragment {

    /**
     * Null until onCreateView runs; updateActions uses it to tell whether there are buttons to
     * change.
     */
    private View card;
    private TextView estimateText;
    /**
     * Kept on the fragment instance, so a hide requested before the view exists still applies when
     * the view is built.
     */
    private boolean actionsHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        try {
            // Unknown JSON fields are ignored, so a tag such as {"title":"Estimate","extra":1}
            // still gives the title "Estimate".
            title = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(getTag(), ReviewPhotoTag.class).getTitle();
        } catch (Exception e) {
            // A missing or malformed tag is only logged, and the card is built with a null title.
            log.e("SummaryEstimate", "tag: " + getTag(), e);
        }
        card = SummaryCards.inflate(inflater, container, title, null);
        estimateText = SummaryCards.addText(card, null);
        // The host is cast once here, so an activity without PostEstimateActionListener fails when
        // the view is built, not on the first click.
        final PostEstimateActionListener listener = (PostEstimateActionListener) getActivity();
        SummaryCards.addButton(card, R.id.estimate_view_button, R.string.view_estimate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewEstimate(v);
            }
        });
        SummaryCards.addButton(card, R.id.estimate_share_button, R.string.share_estimate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareEstimate(v);
            }
        });
        SummaryCards.addButton(card, R.id.summary_find_rf_button, R.string.find_repair_facility, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFindRepairFacility(v);
            }
        });
        SummaryCards.addButton(card, R.id.estimate_request_payment_button, R.string.request_payment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRequestPayment(v);
            }
        });
        SummaryCards.addButton(card, R.id.estimate_cancel_claim_button, R.string.cancel_claim, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClaim(v);
            }
        });
        // Applies any hide or show that was requested before the view existed.
        updateActions();
        return card;
    }

    /**
     * Shows the estimate kept in the store.
     */
    public void setupEstimate(DataService dataService, SwipeRefreshLayout swipeLayout) {
        // Reads the estimate stored under AppState.ESTIMATE_KEY, which must be set before this
        // call.
        TcorResponse estimate = dataService.getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);
        // If the view isn't built yet, the text is skipped and is not filled in later. If no
        // estimate is stored, the line keeps whatever it showed before.
        if (estimate != null && estimateText != null) {
            // Uses fixed US formats: the date follows the "MMM dd, yyyy" pattern, and a total of
            // 1234.5 shows as "$1,234.50".
            estimateText.setText(getString(R.string.estimate_summary_text,
                    new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(estimate.getEstimateDate())),
                    NumberFormat.getCurrencyInstance(Locale.US).format(estimate.getTotalAmount())));
        }
        // The spinner stops even when no estimate was found, so a pull to refresh doesn't stay
        // spinning.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Hides the post-estimate actions, once a shop is chosen or booked.
     */
    public void hideActions() {
        actionsHidden = true;
        updateActions();
    }

    public void showActions() {
        actionsHidden = false;
        updateActions();
    }

    private void updateActions() {
        // Before onCreateView there are no buttons to change, so only the flag is kept.
        if (card == null) {
            return;
        }
        // The find, payment and cancel buttons hide together when actions are hidden or smart
        // search is off for the claim; the view and share buttons stay visible either way. For
        // example, actions shown but SMART_SEARCH false gives GONE.
        int visibility = actionsHidden || !ConfigLookup.smartSearchEnabled(getContext()) ? View.GONE : View.VISIBLE;
        card.findViewById(R.id.summary_find_rf_button).setVisibility(visibility);
        card.findViewById(R.id.estimate_request_payment_button).setVisibility(visibility);
        card.findViewById(R.id.estimate_cancel_claim_button).setVisibility(visibility);
    }
}
