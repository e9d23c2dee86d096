/*
 * Builds a row of dots, one for each page, from the count kept in its arguments, and gives the
 * selected page's dot its own drawable. setSelected may be called before or after the view exists:
 * the index is always stored, but showSelected repaints only once the dots are built, and
 * onCreateView then repaints from the stored index.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;

/**
 * A dot per page of a pager; the current page's dot stands out.
 */
public class ViewPagerPageIndicator extends Fragment {

    private static final String COUNT = "COUNT";

    private LinearLayout dots;
    private int selected;

    /**
     * The count goes in the arguments bundle, which the system keeps when it recreates the
     * fragment, rather than in a field that would be lost.
     */
    public static ViewPagerPageIndicator newInstance(int count) {
        ViewPagerPageIndicator indicator = new ViewPagerPageIndicator();
        Bundle arguments = new Bundle();
        arguments.putInt(COUNT, count);
        indicator.setArguments(arguments);
        return indicator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dots = new LinearLayout(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_dot_size);
        for (int i = 0; i < getArguments().getInt(COUNT); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot's size on each side leaves one full dot's size between neighbours; for
            // example, a 10px dot gets 5px on the left and right, so dots sit 10px apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, params);
        }
        showSelected();
        return dots;
    }

    /**
     * Marks a page as the current one; kept until the dots exist.
     */
    public void setSelected(int position) {
        selected = position;
        showSelected();
    }

    private void showSelected() {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            // selected starts at 0, so the first dot is marked until told otherwise; an index
            // outside 0..count-1 marks none.
            dots.getChildAt(i).setBackgroundResource(i == selected ? R.drawable.page_dot_selected : R.drawable.page_dot);
        }
    }
}
