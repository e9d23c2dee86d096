/*
 * Shows a pager of thumbnails, one for each carousel item in the host's capture parameters, and
 * advances through them as pictures are used or skipped. A use-picture event compresses the bitmap
 * into a full JPEG and a 100x100 thumbnail and hands them, with the item id and location, to the
 * host's savePhoto. The pages are then rebuilt so that the saved photo replaces the placeholder.
 * Moving on opens the next page and raises furthestPosition, which okToDisplayPage checks. Past
 * the last item it posts a continue event with the last used picture and calls onCarouselLastItem.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QERetakeHelper;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayCameraPreviewEvent;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToContinueEvent;
import com.belremex.sdk.android.common.events.UpdateCarouselThumbTextEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.List;

/**
 * The strip of photos the guided capture asks for. A used picture is handed to the host to keep
 * and the carousel moves on; at the last photo the host is told the capture can be finished.
 */
public class QECarouselFragment extends Fragment {

    /**
     * The activity that hosts the carousel.
     */
    public interface CarouselCapable {
        Toolbar getToolbar();

        QERetakeHelper getQERetakeHelper();

        PhotoCaptureParameters getPhotoCaptureParameters();

        void showOverlay(int position);

        /**
         * Called when a picture is used or skipped while the last item is current.
         */
        void onCarouselLastItem();

        /**
         * Called once for each used picture, with the current item's id, both JPEGs and the
         * location.
         */
        void savePhoto(SavePhotoItem item);

        /**
         * Returns the full-size JPEG bytes kept for a position, or null when there are none. Both
         * the page thumbnails and updateCameraPreview use it.
         */
        byte[] retrieveSavedPhoto(int position);
    }

    private CarouselCapable host;
    private ViewPager pager;
    private List<CarouselItem> items;
    /**
     * The furthest page reached so far. It starts at 0, so only the first page may be shown, and
     * it only grows. For example, using the picture at position 2 while it is 1 raises it to 3.
     */
    private int furthestPosition;
    /**
     * Null until a picture has been used, so skipping every item sends a null picture with the
     * continue event.
     */
    private Bitmap lastPicture;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement CarouselCapable.
        host = (CarouselCapable) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qe_carousel, container, false);
        QEPagerContainer pagerContainer = (QEPagerContainer) view.findViewById(R.id.carousel_pager_container);
        pagerContainer.setParent(this);
        pager = pagerContainer.getViewPager();
        // Keeps up to three pages on each side of the current page alive.
        pager.setOffscreenPageLimit(3);
        // items must be set before the adapter because getCount reads it.
        items = host.getPhotoCaptureParameters().getCarouselItems();
        pager.setAdapter(new ThumbnailAdapter());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonEventBus.usePictureEventBus.register(this);
    }

    @Override
    public void onStop() {
        CommonEventBus.usePictureEventBus.unregister(this);
        super.onStop();
    }

    @SuppressWarnings("incomplete-switch")
    public void onEventMainThread(MainThreadEvent event) {
        switch (event.getType()) {
            case USE_PICTURE:
                UsePictureEvent use = (UsePictureEvent) event;
                // A null picture is ignored, so nothing is saved and the carousel stays on the
                // same page.
                if (use.getPictureData() == null) {
                    return;
                }
                Bitmap picture = use.getPictureData();
                SavePhotoItem photo = new SavePhotoItem();
                // The picture is filed under whichever page is current when this event arrives.
                photo.setId(items.get(getCurrentCarouselPosition()).getId());
                // Full size is compressed at JPEG quality 80. The thumbnail is a center crop at
                // 100x100, compressed at quality 40.
                photo.setFullSizeImage(QEImageHelper.compressAsJPEG(picture, 80).toByteArray());
                photo.setThumbnail(QEImageHelper.compressAsJPEG(ThumbnailUtils.extractThumbnail(picture, 100, 100), 40).toByteArray());
                photo.setLatitude(use.getLatLong().getLatitude());
                photo.setLongitude(use.getLatLong().getLongitude());
                host.savePhoto(photo);
                lastPicture = picture;
                // Because getItemPosition answers POSITION_NONE, every page is rebuilt and
                // re-reads the saved photo from the host.
                pager.getAdapter().notifyDataSetChanged();
                moveOn();
                break;
            case SKIP_PICTURE:
                moveOn();
                break;
        }
    }

    private void moveOn() {
        // With 5 items, position 3 moves to 4 and raises furthestPosition to at least 4. At
        // position 4 the pager stays put and the host is told it is at the last item.
        int position = getCurrentCarouselPosition();
        if (position < items.size() - 1) {
            furthestPosition = Math.max(furthestPosition, position + 1);
            pager.setCurrentItem(position + 1);
        } else {
            CommonEventBus.carouselTextEventBus.post(new SwapToContinueEvent(lastPicture));
            host.onCarouselLastItem();
        }
    }

    /**
     * Shows the current photo: its place in the carousel, its silhouette and the camera, or the
     * picture already kept for it.
     */
    public void updateCameraPreview() {
        // Position 2 of 5 items gives the caption "3 of 5". The controls are swapped to capture
        // first, and then either the saved photo is posted as a display event, which the preview
        // turns into a retake/use screen, or the live preview is shown.
        int position = getCurrentCarouselPosition();
        CarouselItem item = items.get(position);
        CommonEventBus.carouselTextEventBus.post(new UpdateCarouselThumbTextEvent(item.getImageName(),
                (position + 1) + " of " + items.size()));
        CommonEventBus.cameraPreviewEventsBus.post(Event.SWAP_TO_CAPTURE_EVENT);
        host.showOverlay(position);
        byte[] saved = host.retrieveSavedPhoto(position);
        if (saved != null) {
            DisplayPictureEvent display = new DisplayPictureEvent();
            display.setPictureData(BitmapFactory.decodeByteArray(saved, 0, saved.length));
            CommonEventBus.cameraPreviewEventsBus.post(display);
        } else {
            CommonEventBus.cameraPreviewEventsBus.post(new DisplayCameraPreviewEvent());
        }
        if (item.isAutoShowHelpOverlay()) {
            CommonEventBus.showHelpOverlayEventBus.post(Event.SHOW_HELP_OVERLAY_EVENT);
        }
    }

    public int getCurrentCarouselPosition() {
        // This is only valid after onCreateView has set the pager.
        return pager.getCurrentItem();
    }

    /**
     * A photo can be shown once every photo before it was used or skipped.
     */
    public boolean okToDisplayPage(int position) {
        // With furthestPosition 2, pages 0 to 2 may be shown and page 3 may not.
        return position <= furthestPosition;
    }

    public void resetRetakeFlags() {
        host.getQERetakeHelper().resetRetakeFlags();
    }

    /**
     * Where the current photo's thumbnail is on the screen, x and y.
     */
    public int[] getFocusedPosition() {
        int[] location = new int[2];
        // Reads the pager view's top-left corner on screen into a two-element array of x and y.
        pager.getLocationOnScreen(location);
        return location;
    }

    /**
     * The size of the current photo's thumbnail, width and height.
     */
    public int[] getFocusedDimensions() {
        // Returns the pager view's current width and height; both are 0 before layout.
        return new int[]{pager.getWidth(), pager.getHeight()};
    }

    /**
     * Each page is a single ImageView, and that view also serves as the page key.
     */
    private class ThumbnailAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView thumbnail = new ImageView(container.getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A saved photo for the position takes precedence over the item's placeholder
            // resource.
            byte[] saved = host.retrieveSavedPhoto(position);
            if (saved != null) {
                thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(saved, 0, saved.length));
            } else {
                thumbnail.setImageResource(items.get(position).getThumbNailId());
            }
            thumbnail.setContentDescription(items.get(position).getImageName());
            // The page is added here and removed again in destroyItem; isViewFromObject matches it
            // by identity.
            container.addView(thumbnail);
            return thumbnail;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object thumbnail) {
            container.removeView((View) thumbnail);
        }

        @Override
        public boolean isViewFromObject(View view, Object thumbnail) {
            return view == thumbnail;
        }

        @Override
        public int getItemPosition(Object thumbnail) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page rather than
            // keeping any.
            return POSITION_NONE;
        }
    }
}
