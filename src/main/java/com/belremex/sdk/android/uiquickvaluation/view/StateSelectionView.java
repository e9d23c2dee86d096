package com.belremex.sdk.android.uiquickvaluation.view;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;

import java.util.List;

/**
 * The screen where a state, then its repair-shop locations, are chosen. Its methods may be called
 * off the UI thread.
 */
public interface StateSelectionView {

    void showProgress();

    void hideProgress();

    void onStateSelected(StateItem selectedState);

    void onDrpLocationsRetrieved(List<DRPLocationItem> dRPLocationItemList);

    void onNoLocationsRetrieved();

    void onSelectedStateChange(int newStateSelection);

    void setListOfStates(List<StateItem> listOfStates);

    void setSelectionError();
}
