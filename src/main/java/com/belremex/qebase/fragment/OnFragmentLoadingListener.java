package com.belremex.qebase.fragment;

import android.view.ViewGroup;

/**
 * Tells the host screen while a card loads its data.
 */
public interface OnFragmentLoadingListener {

    void loadingStart(ViewGroup layout);

    void loadingEnd(ViewGroup layout);
}
