/*
 * Shows shop photos full screen in a swipeable pager, reading them from the static
 * ShopPhotosImageInterActivityCache.imageCache. It opens at the index passed in INTENT_CUR_PHOTO.
 * The toolbar shows a "n of total" title, which a page-change listener refreshes on each swipe,
 * and the toolbar back button calls onBackPressed.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

public class ShopPhotosDetailActivity extends AppCompatActivity {
    public static final String INTENT_CUR_PHOTO = "INTENT_CUR_PHOTO";

    private TextView toolbarTitleTextView;
    private ShopPhotosPagerAdapter shopPhotosPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_photos_detail);

        // Without the extra, the pager opens at the first photo.
        int curPhoto = getIntent().getIntExtra(INTENT_CUR_PHOTO, 0);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView = (TextView) findViewById(R.id.toolbar_title);
        setupToolbarBack();

        updateTitleStr(curPhoto);

        // The adapter gets the cache itself, so the photos must be in the cache before this
        // activity starts.
        shopPhotosPagerAdapter = new ShopPhotosPagerAdapter(
                this,
                ShopPhotosImageInterActivityCache.imageCache
        );

        mViewPager = (ViewPager) findViewById(R.id.photo_pager);

        mViewPager.setAdapter(shopPhotosPagerAdapter);
        mViewPager.addOnPageChangeListener(new ShopPhotoOnPageChangeListener());
        mViewPager.setCurrentItem(curPhoto);
    }

    private void updateTitleStr(int pos) {
        // Positions are zero-based. With five cached images, position 0 reads "1 of 5".
        String titleStr = (pos + 1) + " of " + ShopPhotosImageInterActivityCache.imageCache.size();
        toolbarTitleTextView.setText(titleStr);
    }

    private void setupToolbarBack() {
        View backButton = findViewById(R.id.toolbar_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class ShopPhotoOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int page) {
            super.onPageSelected(page);

            // Keeps the title in step with the page the user swiped to.
            updateTitleStr(page);
        }
    }
}
