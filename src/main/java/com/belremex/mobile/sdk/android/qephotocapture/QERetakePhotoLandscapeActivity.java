/*
 * Runs a landscape screen for taking a new photo or retaking an existing one. Subclasses supply
 * the image to retake, the carousel position and where a photo is saved. onCreate builds the
 * toolbar, flash and help controls and picks new-capture or retake mode from getImageToRetake().
 * Between onStart and onStop the activity is registered on three event buses, and
 * onEventMainThread switches between the capture view and the use/retake view. It saves the photo
 * when a USE_PICTURE event arrives after a TAKE_PICTURE event. The Use and Retake buttons do not
 * act directly; they post events to those buses.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.mobile.sdk.android.qephotocapture.utils.FlashHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayCameraPreviewEvent;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * Subclasses must implement init, getImageToRetake, getImagePosition and saveImage; onCreate and
 * the event handler call them to get the retake bitmap, the carousel slot and the save target.
 */
public abstract class QERetakePhotoLandscapeActivity extends QEPCCustomRuntimePermissionSupportActivity
{
    private static final String TAG = "QeRetakePLandActivity";
    private final String LOG_TAG = "QERetakePhotoActivity";
    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Intent extra holding a carousel position; when present and pointing at a configured item, a
     * skip button is shown.
     */
    public static final String INTENT_SKIP_CAROUSEL_POSITION = "INTENT_SKIP_CAROUSEL_POSITION";
    /**
     * Result code set when the user presses the skip button, just before finish().
     */
    public static final int RESULT_SKIPPED = 55;

    /**
     * Blocks a second help overlay from launching: set on the first tap and in onPause, cleared in
     * onResume.
     */
    protected boolean helpOverlayOpen;
    private boolean flashSupported;
    /**
     * Bitmap that usePhoto sends: the retake image at start, null for a new capture, then the
     * picture delivered by each SWAP_TO_RETAKE_USE event.
     */
    protected Bitmap imageData;
    /**
     * Set by TAKE_PICTURE; USE_PICTURE saves only when this is true, otherwise it just finishes.
     */
    private boolean pictureTaken;

    private Toolbar tb;

    private ImageView flashButton;
    private TextView  flashText;
    private boolean   isNewPicture;
    private String    mOperationType;
    /**
     * Location attached to the Use event; starts as a fresh LatLong and is replaced by each
     * DISPLAY_PICTURE event.
     */
    private LatLong latLong;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the views inflated below use it.
        setTheme( R.style.PhotoCaptureTheme );
        super.onCreate( savedInstanceState );
        // Subclass hook, run before the permission check, so it runs even when the activity
        // finishes right away.
        init();
        latLong = new LatLong();

        // Without camera and location permission the activity finishes before any content view
        // exists, so nothing below runs.
        if (!checkForCameraAndLocationPermission() ) {

            finish();
            return;
        }


        // Locks to landscape, allowing either landscape side by sensor.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        setContentView( R.layout.activity_retake_photo_landscape );

        // Only the value "ADDITIONAL" is checked, to hide the help button; null or other values
        // leave it visible.
        mOperationType = getIntent().getStringExtra("fragment_type");

        tb = (Toolbar) findViewById( R.id.toolbar_photo_capture );
        setSupportActionBar( tb );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        TextView header = (TextView) tb.findViewById( R.id.txtHeader );
        header.setText(getResources().getString(R.string.photo_title));
        // flash
        flashButton = ((ImageView) tb.findViewById( R.id.toolbar_flash ));
        flashButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // toggleFlash hands flashText to FlashHelper, so a click does nothing until
                // flashText has been assigned.
                if( flashText != null ) {
                    toggleFlash();
                }
            }
        } );
        flashText = ((TextView) tb.findViewById( R.id.toolbar_flash_text ));
        flashText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( flashText != null ) {
                    toggleFlash();
                }
            }
        } );
        // Assumed true until a FLASH_NOT_SUPPORTED event turns it off for the rest of this
        // instance.
        flashSupported = true;

        final ImageView overlayHelpButton = (ImageView) tb.findViewById( R.id.toolbar_help );

        overlayHelpButton.setContentDescription("Help Overlay");

        overlayHelpButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // A quick double tap opens only one overlay, because the flag stays set until
                // onResume.
                if( !helpOverlayOpen ) {
                    helpOverlayOpen = true;
                    launchOverlayActivity();
                }
            }
        } );

        // additional requests have no help overlay
        if(mOperationType!=null && mOperationType.equals("ADDITIONAL")){
            overlayHelpButton.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.button_use_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usePhoto(view);
            }
        });
        findViewById(R.id.button_retake_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retakePicture(view);
            }
        });

        pictureTaken = false;
        isNewPicture = false;


        // check for a retake image
        imageData = getImageToRetake();
        // A null retake image means a new capture.
        if( imageData == null) {
            // this is a new capture
            isNewPicture = true;
        }

        if (isNewPicture == false) {
            //this is a re-take capture
            //post the image data to the retake ui class.
            if (tb != null) {
                TextView txtHeader = (TextView) tb.findViewById(R.id.txtHeader);
                txtHeader.setText(getResources().getString(R.string.retake_photo_title));
            }
            //Wait for the preview to be laid out before posting the image.
            findViewById(R.id.camera_preview).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        //Load the image in the preview.
                        DisplayPictureEvent event = new DisplayPictureEvent();
                        // The layout pass has happened by now, so the preview has a size when the
                        // picture event reaches it.
                        event.setPictureData(imageData);
                        CommonEventBus.cameraPreviewEventsBus.post(event);
                        // The listener removes itself on the first call, so the picture is posted
                        // once rather than on every later layout.
                        findViewById(R.id.camera_preview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            //render the thumbnail (that was retaken) from the carousel
            log.i(TAG, "Setting the thumbnail image!");
            ((ImageView) findViewById( R.id.add_photo_thumbnail_imageView )).setImageBitmap( imageData );
            ((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A retake starts with a picture already on screen, so flash is hidden.
            hideFlashControls();
        } else {
            // A new capture shows a tinted add-photo icon as the thumbnail and asks the preview
            // bus for the live camera.
            setupAddImageIconColor();
            imageData = null;
            DisplayCameraPreviewEvent displayCameraPreviewEvent = new DisplayCameraPreviewEvent();
            CommonEventBus.cameraPreviewEventsBus.post(displayCameraPreviewEvent);
        }

        // check for skip
        Intent intent = getIntent();
        // The default of -1 means no skip position was passed.
        int position = intent.getIntExtra(INTENT_SKIP_CAROUSEL_POSITION, -1);
        if( position > -1 ) {
            // Null when the position is at or past the configured item count, and then no skip
            // button appears.
            CarouselItem item = getCarouselItem(position);
            if( item != null ) {
                //show the carousel item's thumbnail
                ((ImageView) findViewById( R.id.add_photo_thumbnail_imageView )).setImageResource(getCarouselItem(position).getThumbNailId());
                TextView skipView = (TextView) findViewById( R.id.skip_button );
                skipView.setVisibility( View.VISIBLE );
                skipView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // report the skip to the caller
                        setResult(RESULT_SKIPPED);
                        // The skip result code set just above reaches the caller when the activity
                        // finishes.
                        finish();
                    }
                } );
            }
        }

        // Leaves room for an on-screen navigation bar; it is applied again after every event.
        setupForOnScreenNavBar();
    }

    /**
     * Draws the add_photo_blue drawable onto a new ARGB_8888 bitmap of the same size through a
     * SRC_IN color filter. Each pixel keeps its alpha but takes the landscape_retake_button color,
     * so the icon's shape is kept and only its color changes.
     */
    private void setupAddImageIconColor()
    {
        Log.i(TAG, "setupAddImageIconColor: setting up image color");

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo_blue);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(
                getResources().getColor(R.color.landscape_retake_button),
                PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, paint);
        ((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setImageBitmap(result);
        // The decoded source is recycled after drawing; the ImageView holds only the separate
        // result bitmap.
        image.recycle();
    }

    /**
     * Receives events from the three buses registered in onStart and branches on the event type.
     * Every branch, including unknown types, ends by reapplying the navigation bar margin.
     */
    public void onEventMainThread(MainThreadEvent event)
    {
        switch (event.getType()) {
            case TAKE_PICTURE:
                pictureTaken = true;
                break;
            case USE_PICTURE:
                // finish() is called whether or not a picture was taken, so a Use without a
                // capture in this activity closes the screen without saving.
                if( pictureTaken ) {
                    UsePictureEvent upe = (UsePictureEvent) event;
                    Bitmap data = upe.getPictureData();

                    // ThumbnailUtils scales and center-crops the picture to a 100x100 thumbnail.
                    // The full image is stored as JPEG quality 80 and the thumbnail as JPEG
                    // quality 40.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail( data, 100, 100 );
                    byte[] image = QEImageHelper.compressAsJPEG(data, 80).toByteArray();
                    byte[] bitmap = QEImageHelper.compressAsJPEG(thumbnail, 40).toByteArray();

                    SavePhotoItem photo = new SavePhotoItem();
                    photo.setFullSizeImage(image);
                    // Null when the current position is past the configured items; the photo then
                    // gets id -1 and no blur analytics event is sent.
                    CarouselItem carouselItem = getCarouselItem( getImagePosition());
                    photo.setThumbnail(bitmap);
                    if (carouselItem != null) {
                        photo.setId(getCarouselItem( getImagePosition()).getId());
                        if(upe.isBlur()) {
                            // The analytics name joins the item's image name, an underscore and
                            // the BLURRY description; it is posted only when the use event is
                            // flagged as blurry.
                            AnalyticsEvent blurEvent = new AnalyticsEvent(carouselItem.getImageName()+"_"+AnalyticsEventType.BLURRY.getDesc(), AnalyticsEventType.NULL.getDesc() );
                            CommonEventBus.analyticsEventBus.post(blurEvent);
                        }
                    } else {
                        photo.setId( -1 );
                    }

                    // The location comes from the use event, which usePhoto fills from the latLong
                    // field.
                    LatLong latLong = upe.getLatLong();
                    photo.setLatitude(latLong.getLatitude());
                    photo.setLongitude(latLong.getLongitude());

                    saveImage(photo);
                }
                finish();
                break;
            case SWAP_TO_RETAKE_USE:
                // Entering use/retake: the camera overlay is hidden, the retake/use buttons are
                // shown, flash is hidden and the captured still covers the preview.
                hideOverlay(); // when switching to use/retake hide the overlay
                SwapToRetakeUseEvent stru = (SwapToRetakeUseEvent) event;
                enableRetakeUseView(stru);
                hideFlashControls();
                showImagePreview( stru.getPictureData() );
                break;
            case SWAP_TO_CAPTURE:
                // Back to capture: the still is hidden, the capture button returns, flash
                // reappears only if supported, and the overlay for the current position is shown.
                hideImagePreview();
                enableCaptureView();
                showFlashControls();
                showOverlay( getImagePosition() );
                break;
            case FLASH_NOT_SUPPORTED:
                // Once cleared, showFlashControls keeps the flash controls hidden for this
                // instance.
                flashSupported = false;
                hideFlashControls();
                break;
            case DISPLAY_PICTURE:
                DisplayPictureEvent displayPictureEvent = (DisplayPictureEvent) event;
                this.latLong = displayPictureEvent.getLatLong();
                break;
            default:
                break;
        }

        setupForOnScreenNavBar();
    }

    /**
     * Shows whichever retake/use containers the layout has and skips missing ids. It hides the
     * capture-button fragment's view with INVISIBLE, so the view keeps its space in the layout. It
     * then stores the event's picture as the one Use will send and sends a focus accessibility
     * event from the Use button.
     */
    public void enableRetakeUseView(SwapToRetakeUseEvent event)
    {
        View retakeUseContainer = findViewById( R.id.retake_use_container );
        if( retakeUseContainer != null ) {
            retakeUseContainer.setVisibility( View.VISIBLE );
        }

        View verticalRetakeUseContainer = findViewById( R.id.retake_use_buttons );

        if( verticalRetakeUseContainer != null ) {
            verticalRetakeUseContainer.setVisibility( View.VISIBLE );
        }

        Fragment fragment = getFragmentManager().findFragmentById( R.id.capture_button_fragment );
        if( fragment != null && fragment.getView() != null ) {
            fragment.getView().setVisibility( View.INVISIBLE );
        }

        imageData = event.getPictureData();

        View v = findViewById(R.id.button_use_landscape);
        if(v!=null){
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Shows the capture-button fragment again and hides retake_use_container; missing views are
     * skipped.
     */
    public void enableCaptureView()
    {
        Fragment fragment = getFragmentManager().findFragmentById( R.id.capture_button_fragment );
        if( fragment != null && fragment.getView() != null ) {
            fragment.getView().setVisibility( View.VISIBLE );
        }

        View retakeUseContainer = findViewById( R.id.retake_use_container );
        if( retakeUseContainer != null ) {
            retakeUseContainer.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Shows the captured still in taken_picture_preview on top of the camera preview; this does
     * nothing if the layout lacks that view.
     */
    public void showImagePreview(Bitmap imageData)
    {
        ImageView imagePreview = (ImageView) findViewById( R.id.taken_picture_preview );
        if( imagePreview != null ) {
            imagePreview.setVisibility( View.VISIBLE );
            imagePreview.setImageBitmap( imageData );
        }
    }

    public void hideImagePreview()
    {
        ImageView imagePreview = (ImageView) findViewById( R.id.taken_picture_preview );
        if( imagePreview != null ) {
            imagePreview.setVisibility( View.INVISIBLE );
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        checkForCameraAndLocationPermission();

        // Fullscreen flags are set again on each resume.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // we assume no overlay is open
        helpOverlayOpen = false;

        if (QEUtility.isCameraPermissionEnabled(getApplicationContext())
                && QEUtility.isLocationPermissionEnabled(getApplicationContext())
                && QEUtility.isStoragePermissionEnabled(getApplicationContext())) {
            QEUtility.isCallPhonePermissionEnabled(getApplicationContext());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // when we get back from overlay activity, don't allow another one
        // to open
        helpOverlayOpen = true;
    }

    @Override
    protected void onStart()
    {
        // Registering before super.onStart and unregistering in onStop means bus events reach this
        // activity only while it is started.
        CommonEventBus.usePictureEventBus.register(this);
        CommonEventBus.cameraButtonEventBus.register(this);
        CommonEventBus.cameraPreviewEventsBus.register(this);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        CommonEventBus.usePictureEventBus.unregister(this);
        CommonEventBus.cameraButtonEventBus.unregister(this);
        CommonEventBus.cameraPreviewEventsBus.unregister(this);

        super.onStop();
    }

    /**
     * Any exception while reading overlay parameters is logged and handled like a missing overlay.
     * The overlay activity gets the texts and image id, and a toolbar-style flag only when the
     * configuration asks for it. It also gets the preview size and a square highlight placed over
     * the thumbnail in screen coordinates.
     */
    protected void launchOverlayActivity()
    {
        // getOverlayParameters gives null when no carousel item exists at the position, and the
        // launch is skipped.
        OverlayParameters overlay = null;
        try {
            overlay = getOverlayParameters( getImagePosition()  );
        } catch( Exception e) {
            log.e(TAG, "launchOverlayActivity: ", e);
        }
        if( overlay == null ) {
            log.i(LOG_TAG, "Overlay parameters were not defined for position "+ getImagePosition());
            return;
        }

        Intent intent = new Intent( this,
                QELandscapeOverlayActivity.class );
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER", overlay.getHeader() );
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE", overlay.getTitle() );
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION", overlay.getDescription() );
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID", overlay.getImageId() );

        if(QEPhotoCaptureConfigurationFactory
                .getInstance(getApplicationContext())
                .getPhotoCaptureParameters()
                .isHelpOverlayToolbarTitleStyle()){
            intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", true);
        }


        ImageView imagePreview = (ImageView) findViewById( R.id.taken_picture_preview );
        // The height adds the toolbar's measured height, so the overlay covers the toolbar as well
        // as the preview.
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS", new int[]{ imagePreview.getWidth(), imagePreview.getHeight() + getActionBarHeight() } );

        int location[] = new int[2];
        View addPhotoView = findViewById( R.id.add_photo_thumbnail_imageView );
        addPhotoView.getLocationOnScreen( location );

        // The square is centered horizontally on the thumbnail and grown by the outline width. For
        // example, with width 200, height 120 and outline 4, x moves by (200-120)/2-4 = 36; y
        // moves up by the status bar height plus 4.
        location[0] += (addPhotoView.getWidth() - addPhotoView.getHeight()) / 2 - (int) getResources().getDimension(R.dimen.overlay_outline_width);
        location[1] -= getStatusBarHeight() + (int) getResources().getDimension(R.dimen.overlay_outline_width);

        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS", location );
        int[] overlaySize = new int[2];
        // The side is the thumbnail height plus the outline on both sides: 120 + 2*4 = 128 in that
        // example.
        overlaySize[0] = addPhotoView.getHeight() + (int) (getResources().getDimension(R.dimen.overlay_outline_width)*2);
        overlaySize[1] = overlaySize[0];
        intent.putExtra( "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS", overlaySize);
        startActivity( intent );
    }

    /**
     * Reads the system bool config_showNavigationBar; an id of 0 means the resource was not found,
     * which is treated as no navigation bar.
     */
    private boolean hasNavBar(Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false;
        }
    }

    /**
     * Uses the top of the window's visible display frame as the status bar height.
     */
    private int getStatusBarHeight()
    {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return statusBarHeight;
    }

    private int getActionBarHeight()
    {
        // The measured height is 0 before the toolbar has been measured.
        return ( (View) findViewById( R.id.toolbar_photo_capture ) ).getMeasuredHeight();
    }

    private void hideFlashControls()
    {
        flashText.setVisibility( View.INVISIBLE );
        flashButton.setVisibility( View.INVISIBLE );
    }

    private void showFlashControls()
    {
        if( flashSupported ) {
            flashText.setVisibility( View.VISIBLE );
            flashButton.setVisibility( View.VISIBLE );
        }
    }

    private void toggleFlash()
    {
        FlashHelper.toggleFlash(this, flashText);
    }

    public abstract Bitmap getImageToRetake();

    public abstract int getImagePosition();

    /**
     * Positions at or past the configured item count give null; otherwise the item is fetched by
     * an id equal to the position.
     */
    public CarouselItem getCarouselItem(int position)
    {
        if( position < QEPhotoCaptureConfigurationFactory.getInstance( getApplicationContext() ).getAllConfiguredCarouselItems().size() ) {
            return QEPhotoCaptureConfigurationFactory.getInstance( getApplicationContext() ).getCarouselItemById( position );
        } else {
            return null;
        }
    }

    public OverlayParameters getOverlayParameters(int position)
    {
        // Null when no carousel item exists at the position.
        CarouselItem item = getCarouselItem( position );
        return item == null ? null : item.getOverlayParameters();
    }

    /**
     * Hides the camera overlay image, for example while the use/retake view is shown.
     */
    private void hideOverlay()
    {
        findViewById(R.id.camera_overlay_retake).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the camera overlay image for the carousel position; with no overlay parameters, the
     * view is left unchanged.
     */
    private void showOverlay(int position)
    {
        OverlayParameters params = getOverlayParameters( position ) ;
        if( params == null ) {
            return;
        }
        ImageView overlay = (ImageView) findViewById(R.id.camera_overlay_retake);
        overlay.setImageDrawable(getResources().getDrawable(params.getCamOverlayImageId()));
        overlay.setVisibility(View.VISIBLE);
    }

    public abstract void saveImage(SavePhotoItem photo);

    @Override
    protected abstract void init();

    /**
     * When the system reports an on-screen navigation bar, the parent layout gets a right margin
     * equal to the bar's height. The new FrameLayout params copy only width and height, so any
     * other margins are reset to 0. Repeated calls give the same result.
     */
    private void setupForOnScreenNavBar()
    {
        Resources resources = getResources();

        if( hasNavBar(resources) ) {
            final int id2 = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            if (id2 > 0) {
                log.i(LOG_TAG, "added bottom margin for onscreen nav bar");

                int barSize = resources.getDimensionPixelSize(id2);

                View view = findViewById(R.id.photo_capture_parent_layout);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(params);
                params2.setMargins( 0, 0, barSize, 0 );
                findViewById(R.id.photo_capture_parent_layout).setLayoutParams(params2);
            }
        }
    }

    /**
     * Only posts RETAKE_PICTURE_EVENT to the preview bus; the screen changes when the
     * SWAP_TO_CAPTURE event comes back.
     */
    public void retakePicture(View view) {
        CommonEventBus.cameraPreviewEventsBus.post(Event.RETAKE_PICTURE_EVENT);
    }

    /**
     * Posts the current imageData and latLong on the use-picture bus, which this activity also
     * registers on in onStart; saving happens in the USE_PICTURE branch of onEventMainThread.
     */
    public void usePhoto(View view){
        UsePictureEvent use = new UsePictureEvent();
        use.setPictureData(imageData);
        use.setLatLong(latLong);
        CommonEventBus.usePictureEventBus.post(use);
    }

    /**
     * True only when getImageToRetake returned null in onCreate.
     */
    public boolean isNewPicture(){
        return isNewPicture;
    }
}
