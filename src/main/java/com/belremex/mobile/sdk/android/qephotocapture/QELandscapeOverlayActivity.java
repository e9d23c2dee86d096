/*
 * Shows a full-screen landscape help overlay whose content comes from intent extras: a header, a
 * title, a description, an image resource and an optional array of image resource ids. onCreate
 * picks one of three layouts, sets up the pager for the multi-image case, and then fills the text
 * and image views through setupOverlayContent. In the multi-image layout a ViewPager shows the
 * images, and an inner page-change listener keeps a page indicator fragment on the visible page.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.common.adapter.HelpOverlayMultiImageAdapter;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * Overlay activity for landscape
 */
public class QELandscapeOverlayActivity extends AppCompatActivity {

    /**
     * Default for the image extra when the intent carries none; setupOverlayContent passes it to
     * setImageResource unchanged.
     */
    private final int NO_IMAGE_ID = -1;
    private AnimationDrawable damageAnimation;
    private boolean enableMultiImageHelp = false;
    private ViewPager viewPager;
    private ViewPagerPageIndicator viewPagerPageIndicator;

    @Override
    protected void onResume(){
        super.onResume();
        // Reapplied on every resume so the status bar is hidden again whenever the overlay comes
        // back to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        //gather all information from the intent

        String headerText = intent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER");
        int[] multiImageHelpResIds = intent.getIntArrayExtra("com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP");

        // Any non-null array turns on multi-image help, even an empty one.
        if (multiImageHelpResIds != null)
            enableMultiImageHelp = true;

        boolean useToolbarHeaderStyle = intent.getBooleanExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", false);
        // Toolbar header style comes first: if both extras are set, the toolbar layout is used and
        // no pager or indicator is built.
        if (useToolbarHeaderStyle) {

            setContentView(R.layout.activity_landscape_help_overlay_with_title_bar);
            TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
            txtHeader.setText(headerText);
        }
        else if (!enableMultiImageHelp)
            setContentView(R.layout.activity_landscape_overlay);
        else {
            setContentView(R.layout.activity_landscape_overlay_multi_image);
            viewPager = (ViewPager) findViewById(R.id.help_overlay_image_pager);
            viewPager.setAdapter(new HelpOverlayMultiImageAdapter(multiImageHelpResIds, this));
            viewPager.addOnPageChangeListener(new OverlayImagePageChangeListener());

            if (multiImageHelpResIds != null) {
                // The indicator is sized to the array length, so three images give three
                // positions; it starts on 0 to match the pager's first item.
                viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(multiImageHelpResIds.length);
                getSupportFragmentManager().beginTransaction().add(R.id.viewpage_indicator_container, viewPagerPageIndicator).commit();
                viewPagerPageIndicator.setSelected(0);
                viewPager.setCurrentItem(0);
            }

        }

        String title = intent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE");
        String overlayDescription = intent.getStringExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION");
        int drawableResId = intent.getIntExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID", NO_IMAGE_ID);

        // Runs after setContentView, so findViewById searches whichever of the three layouts was
        // chosen.
        setupOverlayContent(headerText, title, overlayDescription, drawableResId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_overlay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setupOverlayContent(String header, String title,
                                     String overlayDescription, int drawableResId){

        TextView  headerTextView = (TextView) findViewById(R.id.titleTextView);
        headerTextView.setText(header);
        TextView  titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        TextView overlayDescTextView = (TextView) findViewById(R.id.overlayDescriptionTextView);

        overlayDescTextView.setText(overlayDescription);

        ImageView iv = (ImageView) findViewById(R.id.overlayImageView);
        // The null check lets layouts without overlayImageView skip the image, but the text views
        // are used without a check, so every layout needs them.
        if(iv != null)
            iv.setImageResource(drawableResId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("SavedInstance", 1);
    }


    public void closeQELandscapeOverlayActivity(View view) {
        // Takes a View so it can serve as a click handler; finishing returns to the activity that
        // launched the overlay.
        this.finish();
    }


    private class OverlayImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The index the pager reports is passed straight to the indicator, so swiping to the
            // second image selects position 1.
            if (viewPagerPageIndicator != null) {
                viewPagerPageIndicator.setSelected(position);
            }
        }
    }

}
