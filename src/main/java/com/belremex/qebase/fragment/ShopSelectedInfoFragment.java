/*
 * Shows the chosen repair facility's name, address and, when known, its formatted phone number,
 * from a shop stored in the arguments by newInstance. Its deselect button passes the choice back
 * to the host activity, which must implement PostEstimateActionListener.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.qebase.PostEstimateActionListener;
import com.belremex.qebase.R;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

/**
 * The chosen repair facility's card, which the owner can deselect.
 */
public class ShopSelectedInfoFragment extends LogSupportAppCompatFragment {

    private static final String ARG_SHOP = "shop";

    public static ShopSelectedInfoFragment newInstance(Appraiser shop) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP, shop);
        ShopSelectedInfoFragment fragment = new ShopSelectedInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = SummaryCards.inflate(inflater, container, getString(R.string.shop_selected_card_title), null);
        Appraiser shop = (Appraiser) getArguments().getSerializable(ARG_SHOP);
        // With no shop, the card shows only its title and the button.
        if (shop != null) {
            SummaryCards.addText(card, shop.getName());
            SummaryCards.addText(card, shop.getAddress());
            // The phone line is left out when there is no number, so the formatter is never given
            // null.
            if (shop.getPhone() != null) {
                SummaryCards.addText(card, Utility.getFormattedPhoneNumber(shop.getPhone()));
            }
        }
        // The host is looked up when the button is clicked, not when the card is built, so the
        // click reaches the activity the fragment is attached to at that moment.
        SummaryCards.addButton(card, R.id.shop_deselect_button, R.string.deselect_shop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostEstimateActionListener) getActivity()).onShopDeselected();
            }
        });
        return card;
    }
}
