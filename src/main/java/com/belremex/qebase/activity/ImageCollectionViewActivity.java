/*
 * Decodes the JPEG byte arrays held in AppState.imageCollectionViewImageData into bitmaps and
 * pages through them with ShopPhotosPagerAdapter, opening at the position the intent carries. The
 * caller must fill that shared state before it starts this screen.
 */
package com.belremex.qebase.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.ui.appraisersearch_ap.ShopPhotosPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The submitted photos full screen, paged, starting at the one tapped (INTENT_SELECTED_POSITION).
 */
public class ImageCollectionViewActivity extends LogSupportActivity {

    public static final String INTENT_SELECTED_POSITION = "INTENT_SELECTED_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_collection_view);
        List<Bitmap> photos = new ArrayList<>();
        // With no image data object, or one holding no list, the pager gets an empty list.
        if (AppState.imageCollectionViewImageData != null && AppState.imageCollectionViewImageData.getImageData() != null) {
            for (byte[] jpeg : AppState.imageCollectionViewImageData.getImageData()) {
                // decodeByteArray returns null for bytes it cannot decode, and that null goes into
                // the list as it is.
                photos.add(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            }
        }
        ViewPager pager = findViewById(R.id.image_collection_pager);
        pager.setAdapter(new ShopPhotosPagerAdapter(this, photos));
        // Without the extra the first photo opens.
        pager.setCurrentItem(getIntent().getIntExtra(INTENT_SELECTED_POSITION, 0));
    }
}
