/*
 * Feeds a ViewPager one ImageView per drawable resource id, creating each page when the pager asks
 * for it and removing it from the container when the pager drops it.
 */
package com.belremex.sdk.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per help image.
 */
public class HelpOverlayMultiImageAdapter extends PagerAdapter {

    private final int[] drawableIds;
    private final Context context;

    public HelpOverlayMultiImageAdapter(int[] drawableIds, Context context) {
        this.drawableIds = drawableIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // position runs from 0 to getCount() - 1, so it indexes drawableIds directly.
        page.setImageResource(drawableIds[position]);
        // The page must be added to the container here, and the returned view is the key the pager
        // later passes to destroyItem and isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        // The key is the page view itself, so an identity check matches.
        return view == page;
    }
}
