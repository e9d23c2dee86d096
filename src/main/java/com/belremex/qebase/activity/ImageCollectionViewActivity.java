package com.belremex.qebase.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.activity.LogSupportActivity;

/**
 * The submitted photos full screen, paged, starting at the one tapped (INTENT_SELECTED_POSITION).
 */
public class ImageCollectionViewActivity extends LogSupportActivity {

    public static final String INTENT_SELECTED_POSITION = "INTENT_SELECTED_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_collection_view);
        final byte[][] images = AppState.imageCollectionViewImageData == null
                || AppState.imageCollectionViewImageData.getImageData() == null
                ? new byte[0][] : AppState.imageCollectionViewImageData.getImageData();
        ViewPager pager = findViewById(R.id.image_collection_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setImageBitmap(BitmapFactory.decodeByteArray(images[position], 0, images[position].length));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(INTENT_SELECTED_POSITION, 0));
    }
}
