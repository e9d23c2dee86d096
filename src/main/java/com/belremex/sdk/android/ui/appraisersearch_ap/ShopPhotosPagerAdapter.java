/*
 * Backs a ViewPager with one ImageView per bitmap in the given list, fitted to the screen. The
 * list is held as given, and its size is the page count.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One full-screen page per shop photo.
 */
public class ShopPhotosPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Bitmap> photos;

    public ShopPhotosPagerAdapter(Context context, List<Bitmap> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageBitmap(photos.get(position));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ImageView itself is the page key. That is why isViewFromObject compares by identity
        // and destroyItem casts the key back to a View to remove it.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}
