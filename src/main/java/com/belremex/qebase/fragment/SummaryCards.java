/*
 * Gives every summary card the same frame. inflate builds the card from view_summary_card with a
 * title and an optional message. addText and addButton then append views to the card_content and
 * card_actions columns in the order they are called, so callers lay out a card by the order of
 * their calls.
 */
package com.belremex.qebase.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;

/**
 * Builds the summary screen's cards: a title, a message, the card's content and its buttons.
 */
class SummaryCards {

    static View inflate(LayoutInflater inflater, ViewGroup container, String title, String message) {
        View card = inflater.inflate(R.layout.view_summary_card, container, false);
        ((TextView) card.findViewById(R.id.card_title)).setText(title);
        TextView messageView = card.findViewById(R.id.card_message);
        messageView.setText(message);
        // A null message hides its line, so cards without one leave no blank gap.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return card;
    }

    static TextView addText(View card, CharSequence text) {
        TextView textView = new TextView(card.getContext());
        // Null text is allowed and shows nothing. A caller can add a line now and fill it later
        // through the returned view.
        textView.setText(text);
        ((LinearLayout) card.findViewById(R.id.card_content)).addView(textView);
        return textView;
    }

    static Button addButton(View card, int id, int textResId, View.OnClickListener listener) {
        Button button = new Button(card.getContext());
        // The id lets callers find the button later with findViewById; nothing here checks that
        // ids are unique.
        button.setId(id);
        button.setText(textResId);
        button.setOnClickListener(listener);
        ((LinearLayout) card.findViewById(R.id.card_actions)).addView(button);
        return button;
    }
}
