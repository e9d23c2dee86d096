/*
 * Sits between a state-selection screen and two interactors. It shows progress, starts a fetch,
 * and on the result hands data or an error signal back to the view, hiding progress on every
 * outcome. An exception thrown while starting a call is handled the same way as a reported
 * failure. A selected state is compared against the position cached for the user, so only a real
 * change reaches the view.
 */
package com.belremex.sdk.android.uiquickvaluation.presenter;

import android.content.Context;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uiquickvaluation.interactor.GetDrpLocationsInteractor;
import com.belremex.sdk.android.uiquickvaluation.interactor.GetStatesInteractor;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;
import com.belremex.sdk.android.uiquickvaluation.view.StateSelectionView;

import java.util.List;

/**
 * Runs the choice of a state and its repair-shop locations for the screen (the view), which is
 * an activity.
 */
public class ShopSelectionPresenter {

    private final StateSelectionView view;
    private final GetStatesInteractor statesInteractor;
    private final GetDrpLocationsInteractor drpLocationsInteractor;

    public ShopSelectionPresenter(StateSelectionView view, GetStatesInteractor statesInteractor,
                                  GetDrpLocationsInteractor drpLocationsInteractor) {
        this.view = view;
        this.statesInteractor = statesInteractor;
        this.drpLocationsInteractor = drpLocationsInteractor;
    }

    /**
     * Fetches the states for the view.
     */
    public void onResume() {
        // Progress is shown before the call because the completion may run later; every path below
        // hides it again.
        view.showProgress();
        try {
            statesInteractor.getStates(new OnHandlerCompletion<List<StateItem>, RESTErrorResponse>() {
                @Override
                public void onSuccess(List<StateItem> states) {
                    view.setListOfStates(states);
                    view.hideProgress();
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    view.hideProgress();
                    view.setSelectionError();
                }
            });
        } catch (Exception e) {
            // Covers an interactor that throws instead of calling onFailure, so the progress
            // indicator does not stay up.
            view.hideProgress();
            view.setSelectionError();
        }
    }

    /**
     * Fetches the locations of a state for the view; a state without any is told as such.
     */
    public void getListOfShops(StateItem state) {
        view.showProgress();
        try {
            drpLocationsInteractor.getDrpLocations(state, new OnHandlerCompletion<List<DRPLocationItem>, RESTErrorResponse>() {
                @Override
                public void onSuccess(List<DRPLocationItem> locations) {
                    view.hideProgress();
                    // An empty result and a failed call both end in onNoLocationsRetrieved, so the
                    // view cannot tell them apart.
                    if (locations.isEmpty()) {
                        view.onNoLocationsRetrieved();
                    } else {
                        view.onDrpLocationsRetrieved(locations);
                    }
                }

                @Override
                public void onFailure(RESTErrorResponse error) {
                    view.hideProgress();
                    view.onNoLocationsRetrieved();
                }
            });
        } catch (Exception e) {
            view.hideProgress();
            view.onNoLocationsRetrieved();
        }
    }

    /**
     * Tells the view of a new state; the state kept from before is no change, since the state list
     * selects it again when it is shown.
     */
    public void onStateSelected(int position) {
        // This holds only if the view is a Context, such as an activity; otherwise the cast throws
        // ClassCastException.
        Context context = (Context) view;
        // The cache is named by the user id followed by "msoCache", so each user's last state is
        // kept apart; for example, user 42 reads "42msoCache".
        ShopSelectionCacheService cache = new ShopSelectionCacheService(context,
                SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache");
        // For example, with 3 cached, selecting 3 does nothing and selecting 5 calls
        // onSelectedStateChange(5).
        if (position != cache.retrieveSelectedState()) {
            view.onSelectedStateChange(position);
        }
    }
}
