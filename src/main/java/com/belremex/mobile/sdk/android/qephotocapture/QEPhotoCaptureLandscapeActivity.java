/*
 * Runs a landscape photo capture screen: a camera preview sized to 4:3 and centred, a toolbar with
 * flash and help buttons, and a panel that switches between capture, retake/use and continue.
 * While the activity is started it is registered on four CommonEventBus buses, and
 * onEventMainThread turns their events into view changes and analytics posts. currentPosition is
 * the zero-based carousel index taken from thumb-text events; it picks the silhouette, the
 * analytics name, the flash item and whether Skip shows. A photo handed over by a retake/use swap
 * is kept in lastTakenPhoto and latLong until usePhoto posts them. Subclasses supply
 * goToNextActivity, savePhoto and retrieveSavedPhoto.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.mobile.sdk.android.qephotocapture.utils.FlashHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QERetakeHelper;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToContinueEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.events.UpdateCarouselThumbTextEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.List;

/**
 * Landscape version of the photo capture activity.
 */
public abstract class QEPhotoCaptureLandscapeActivity extends QEPCCustomRuntimePermissionSupportActivity
	implements QECarouselFragment.CarouselCapable
	{
	
	/**
	 * Width-to-height threshold used when sizing the preview; a container wider than this gets its
	 * width cut to 4:3 of its height.
	 */
	private static final double FOUR_BY_THREE_RATIO = 1.33333333333333;
	protected String LOG_TAG = "PhotoCapture";
	/**
	 * Written to and read from the saved-state bundle under the key "buttonMode", so it survives
	 * activity recreation.
	 */
	private static enum ButtonMode {CAPTURE,RETAKE_USE,CONTINUE} ;
	/**
	 * Holds the retake flags: set when a retake is requested, then marked as taken on the next
	 * TAKE_PICTURE event; a fresh, reset instance is made in each onCreate.
	 */
	private QERetakeHelper QERetakeHelper;
	private boolean flashSupported;
	private ImageView flashButton;
    private TextView flashText;
	/**
	 * Start time in milliseconds for the per-item duration analytic; set in onCreate and on every
	 * carousel text update, then subtracted from the clock on TAKE_PICTURE.
	 */
	private long _timeSlot;
	
	// Non-null when image is in preview mode (retake/use)
	private Bitmap lastTakenPhoto;
	/**
	 * Location stored alongside lastTakenPhoto and sent with it in the UsePictureEvent.
	 */
	private LatLong latLong;
	/**
	 * Blocks a second help overlay launch; set true when one is launched or the activity pauses,
	 * and false again on resume.
	 */
	private boolean helpOverlayOpen;
	private RelativeLayout retakeUseContainer;
	private TextView numberOfPhotos;
	private TextView skip;
	/**
	 * Zero-based index into the configured carousel items; every lookup through it needs at least
	 * one item, and index 0 is used before any carousel event arrives.
	 */
	private int currentPosition = 0;
	
	private ButtonMode buttonMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Posts the screen analytic for item 0 before the permission check, so the configuration
		// must already hold carousel items at this point.
		photoCaptureScreenAnalytics();
		init();
		// Without camera and location permission the activity finishes before the layout is
		// inflated, and the rest of onCreate is skipped.
		if (!checkForCameraAndLocationPermission()){
            finish();
            return;
        }
		setTheme(R.style.PhotoCaptureTheme);
		 	
		// Sensor landscape keeps the screen in landscape but lets it flip between the two
		// landscape directions.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		
		QERetakeHelper = new QERetakeHelper();
		QERetakeHelper.resetRetakeFlags();
		
		this.setContentView(R.layout.activity_photo_capture_landscape_qe);
		
		numberOfPhotos = (TextView)this.findViewById(R.id.number_of_photo);
		skip = (TextView)this.findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonEventBus.usePictureEventBus.post(Event.SKIP_PICTURE_EVENT); // skip the current item
            }
        });
		// Set up toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_photo_capture);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = (TextView) toolbar.findViewById(R.id.txtHeader);
		title.setText(this.getResources().getString(R.string.photo_title));

		// The flash icon and its text label run the same toggle, so either one can be tapped.
		this.flashButton = (ImageView)toolbar.findViewById(R.id.toolbar_flash);
		this.flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flashText != null)
					toggleFlash();
			}
		});
			    
		this.flashText = (TextView)toolbar.findViewById(R.id.toolbar_flash_text);
		this.flashText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flashText != null)
					toggleFlash();
			}
		});
		// Flash is taken as supported until a FLASH_NOT_SUPPORTED event clears this flag;
		// showFlashControls checks it.
		this.flashSupported = true;
	    
	    ImageView overlayButton = (ImageView)toolbar.findViewById(R.id.toolbar_help);
	    overlayButton.setContentDescription("Help Overlay");
	    overlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoIconClickAnalytics();
				CommonEventBus.showHelpOverlayEventBus.post(Event.SHOW_HELP_OVERLAY_EVENT);
			}
		});
	    
	    // Set the height and width of the camera preview container to be 4:3 ratio
		final RelativeLayout cameraPreviewContainer = (RelativeLayout)findViewById(R.id.camera_preview_container);
		retakeUseContainer = (RelativeLayout)findViewById(R.id.retake_use_container);
		ViewTreeObserver vto = cameraPreviewContainer.getViewTreeObserver();
		// One-shot listener: it removes itself first so later layout passes keep the computed
		// size. For a 1920x1000 container the ratio 1.92 exceeds 4:3, giving 1333x1000; for
		// 800x700 the ratio 1.14 does not, giving 800x600, with integer division truncating.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
    		public void onGlobalLayout() {
    			cameraPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    		    int containerH = cameraPreviewContainer.getHeight();
    		    int containerW = cameraPreviewContainer.getWidth();
    		    
    		    int thisW;
    		    int thisH;
    		    
    		    if (containerW  / (containerH * 1.0) > FOUR_BY_THREE_RATIO) {
    		      thisW = containerH * 4 / 3;
    		      thisH = containerH; 
    		    } else {
						thisW = containerW;
						thisH = containerW * 3 / 4;
    		    }
    		    Log.i(LOG_TAG, "onGlobalLayout: Calculated camera dimensions W H " + thisW + " " + thisH);
    		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thisW, thisH);
    		    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    		  
    		    // The same centred params go to the preview fragment and the retake/use panel, so
    		    // a captured photo covers exactly the live preview.
    		    final View capture_frag_container = (View)findViewById(R.id.preview_fragment);
    		    capture_frag_container.setLayoutParams(params); // alter camera preview size

    		    retakeUseContainer.setLayoutParams(params); // alter retake/use container size to match
				retakeUseContainer.setVisibility(View.INVISIBLE); // hide the retake/use container by default
    		}
		});
		
		findViewById(R.id.button_use_landscape).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usePhoto(v);
			}
			
		});
		
		findViewById(R.id.button_retake_landscape).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				retakePicture(v);
			}
		});
		
		// get the pixel dimension of the device
		Display display = this.getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		// assign x and y positions 
		int screen_width = size.x;
		// Usable height is the display height minus the toolbar's measured height; width_16_by_9
		// is 60% of that, capped at the screen width, so a 1000 px height gives 600.
		int screen_height = size.y - getActionBarHeight();
		
		int width_16_by_9 = (int) (screen_height * 0.60);
		if (width_16_by_9 > screen_width) {
			width_16_by_9 = screen_width;
		}
		
		// get the dpi of the device
		DisplayMetrics outMetrics = new DisplayMetrics();		
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		mDisplay.getMetrics(outMetrics);
		
		// define the padding required if the width is not 16:9
		int padding = (screen_width - width_16_by_9) / 2;
		
		// Once the camera preview view has been laid out, the carousel fragment is asked to update
		// the preview, and the listener then removes itself so this runs once.
		findViewById(R.id.camera_preview).getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						QECarouselFragment carouselFragment;
						carouselFragment = 
								(QECarouselFragment) getSupportFragmentManager().findFragmentById(R.id.carousel_fragment);
						carouselFragment.updateCameraPreview();
						
						findViewById(R.id.camera_preview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

				}
		);
		
		showOverlay(currentPosition);	// set the silhouette for the first item
		
		setupForOnScreenNavBar();
		
		// Starts the duration timer for the first item.
		_timeSlot = System.currentTimeMillis();
	}
	
	@Override
	public Toolbar getToolbar(){
		return (Toolbar)findViewById(R.id.toolbar_photo_capture);	
	}
	
	/**
	 * When the platform reports an on-screen navigation bar, a right margin equal to the bar's
	 * height is added to the root layout so content is not drawn under the bar in landscape.
	 */
	private void setupForOnScreenNavBar(){
		Resources res = getResources();
		if (hasNavBar(res)) {
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", 
					"android");
			// A resource id of 0 means the framework has no such dimension, and then no margin is
			// added.
			if (resourceId > 0) {
				log.i(LOG_TAG, "added bottom margin for onscreen nav bar");
				int navBarHeight = res.getDimensionPixelSize(resourceId);
				
				ViewGroup.LayoutParams current = 
						findViewById(R.id.photo_capture_parent_layout).getLayoutParams();
				
				// The existing params are copied so width and height are kept and only the margins
				// change.
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(current);
				layout.setMargins(0, 0, navBarHeight, 0);
				(findViewById(R.id.photo_capture_parent_layout)).setLayoutParams(layout);
			} 
		}
	}
    
    @Override
    protected void onResume(){
    	super.onResume();
 
        // Permissions are checked again on every resume, and the activity finishes if any is
        // missing.
        if (!checkForCameraAndLocationPermission()){
            finish();
            return;
        }
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Clearing the flag here lets the help button open the overlay again after returning from
    	// it.
    	helpOverlayOpen = false;
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	// While paused, help overlay events are ignored, so no overlay is stacked over a screen in
    	// the background.
    	helpOverlayOpen = true;
    }
    @Override
	protected void onDestroy(){
    	super.onDestroy();

    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("buttonMode", buttonMode);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		buttonMode = (ButtonMode) savedInstanceState.getSerializable("buttonMode");
	}

	/**
	 * Receives events from the buses registered in onStart; each handled type casts the event to
	 * its concrete class, and any type not listed is ignored.
	 */
	@SuppressWarnings("incomplete-switch")
	public void onEventMainThread(MainThreadEvent event){
		switch (event.getType()){
		// After a capture: keep the photo and location, show the retake/use panel over the
		// preview, hide flash and the silhouette, and set Skip for the current item.
		case SWAP_TO_RETAKE_USE:
			SwapToRetakeUseEvent evt = (SwapToRetakeUseEvent) event;
			swapToRetakeUseButtons(evt);	
			hideFlashControls();
			showImagePreview(evt.getPictureData());
			hideOverlay();	// remove the silhouette whenever a photo is taken
			configureSkip(); 
			break;
		// Reverses the capture state: the capture button, flash controls if supported, and the
		// silhouette for currentPosition come back.
		case SWAP_TO_CAPTURE:
			swapToCaptureButton();
			showFlashControls();
			hideImagePreview();
			showOverlay(currentPosition);
			configureSkip(); 
			break;
		case SWAP_TO_CONTINUE:
			SwapToContinueEvent scevt = (SwapToContinueEvent) event;
			showContinueButton(true);
			hideFlashControls();
			showImagePreview( scevt.getPictureData());	
			hideOverlay();	// remove the silhouette whenever a photo is taken 
			break;
		// The first space-separated token of the position text is read as a 1-based number, so
		// text starting with "3 " sets currentPosition to 2; a non-numeric token throws
		// NumberFormatException.
		case UPDATE_CAROUSEL_THUMB_TEXT:
			_timeSlot = System.currentTimeMillis();
			UpdateCarouselThumbTextEvent upcevt = (UpdateCarouselThumbTextEvent)event;
			String currentImageNumber = upcevt.getCarouselThumbText();
			String carouselThumbText = upcevt.getPositionText();			
			this.currentPosition = Integer.parseInt(carouselThumbText.split(" ")[0]) - 1;			
			this.updateCarouselThumbText(currentImageNumber, carouselThumbText);
			showRetakeUsePhotoButton();			
			break;
		case RETAKE_PICTURE:
			QERetakeHelper.setRetakeButtonPressed(true);
			AnalyticsUtility.postEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.RETAKE_PHOTO.getDesc(), AnalyticsEventType.NULL.getDesc());
			break;
		case TAKE_PICTURE:
			photoCaptureScreenAnalytics();
			// Posts the milliseconds since the item was shown or last updated; for example, 4500
			// if _timeSlot was 4.5 s before the shot.
			AnalyticsUtility.postEvent(getCurrentImageAnalyticsName()+ "_" + AnalyticsEventType.DURATION.getDesc(), Long.toString(System.currentTimeMillis() -_timeSlot));
			// A photo is counted as a retake only if a retake was requested first.
			if(QERetakeHelper.isRetakeButtonPressed()){
				QERetakeHelper.setRetakePictureTaken(true);
			} 
			break;
		// Once flash is reported unsupported it stays off for this activity, because nothing sets
		// the flag back to true.
		case FLASH_NOT_SUPPORTED:
			flashSupported = false;
			hideFlashControls();
			break;
		case SHOW_HELP_OVERLAY:
			if (!this.helpOverlayOpen){
				this.helpOverlayOpen = true; //	reset to false when this activity is resumed
				this.launchOverlayActivity();
			}
			break;
		}
	}

    /**
     * Builds the analytics prefix from the current item: its meta name alone when name and angle
     * are equal, otherwise the two joined and passed through Utility.removeExtraSymbol. A null
     * name or an out-of-range position throws.
     */
    private String getCurrentImageAnalyticsName(){
        CarouselItem item = QEPhotoCaptureConfigurationFactory.getInstance(this).getPhotoCaptureParameters().getCarouselItems().get(currentPosition);
        String Name = item.getMetaName();
        String Angle = item.getMetaAngle();
        if ( Name.equals(Angle) ) {
            return Name;
        }
        return Utility.removeExtraSymbol(Name + Angle);
    }
	
	/**
	 * These helpers post straight through AnalyticsUtility, while the screen, retake and use-photo
	 * helpers below post an AnalyticsEvent on analyticsEventBus.
	 */
	private void infoIconClickAnalytics(){
		AnalyticsUtility.postEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.INFO_ICON.getDesc() + "_" + AnalyticsEventType.HELP_OVERLAY.getDesc(), AnalyticsEventType.NULL.getDesc());
	}
	private void helpOverlayAnalytics(){
		AnalyticsUtility.postEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.HELP_OVERLAY.getDesc(), AnalyticsEventType.NULL.getDesc());
	}
	private void flashAnalytics(){
		AnalyticsUtility.postEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(), AnalyticsEventType.NULL.getDesc());
	}
	private void photoCaptureScreenAnalytics(){
		AnalyticsEvent event = new AnalyticsEvent(getCurrentImageAnalyticsName() + "_" +AnalyticsEventType.PHOTO_CAPTURE.getDesc(), AnalyticsEventType.NULL.getDesc());
		CommonEventBus.analyticsEventBus.post(event);
	}
	private void retakeAnalytics(){
		AnalyticsEvent event = new AnalyticsEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.RETAKE_PHOTO.getDesc(), AnalyticsEventType.NULL.getDesc());
		CommonEventBus.analyticsEventBus.post(event);
	}
	private void usePhotoAnalytics(){
		AnalyticsEvent event = new AnalyticsEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.USEPHOTO.getDesc(), AnalyticsEventType.NULL.getDesc());
		CommonEventBus.analyticsEventBus.post(event);
	}
	
    /**
     * Reads the framework boolean config_showNavigationBar by name, and returns false when that
     * resource does not exist.
     */
    private boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier(
                "config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return false;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * This method swap the panel to one that has buttons for "use" or "retake".
	 * @param evt the event carrying the taken picture and its location
	 */
	public void swapToRetakeUseButtons(SwapToRetakeUseEvent evt) {
		// Stored so a later tap on Use can send this exact bitmap and location.
		lastTakenPhoto = evt.getPictureData();
		latLong = evt.getLatLong();

		retakeUseContainer.setVisibility(View.VISIBLE);	
		// The capture button is looked up through the framework fragment manager, unlike the
		// carousel, which uses the support manager.
		Fragment frag = getFragmentManager().findFragmentById(R.id.capture_button_fragment);
		frag.getView().setVisibility(View.INVISIBLE);
		showContinueButton(false);

		//	 Accessibility
		View useButton = findViewById(R.id.button_use_landscape);
		// Sends a focus event to the Use button so accessibility services move to it once the
		// panel appears.
		if (useButton != null) {
			useButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		}
	}
	
	/**
	 * This method swap the panel to one that has capture button.
	 */
	public void swapToCaptureButton() {
		// Hides the panel but leaves lastTakenPhoto and latLong as they were.
		retakeUseContainer.setVisibility(View.INVISIBLE);
		Fragment frag = getFragmentManager().findFragmentById(R.id.capture_button_fragment);
		frag.getView().setVisibility(View.VISIBLE);
	}

    @Override
    protected void onStart() {
        // Registration here and unregistration in onStop limit event delivery to the started
        // period, so onEventMainThread never runs against a stopped activity.
        CommonEventBus.cameraButtonEventBus.register(this);

        CommonEventBus.carouselTextEventBus.register(this);

        CommonEventBus.cameraPreviewEventsBus.register(this);

		CommonEventBus.showHelpOverlayEventBus.register(this);

		Log.i("QEPhotoCaptureActivity", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonEventBus.cameraButtonEventBus.unregister(this);

        CommonEventBus.carouselTextEventBus.unregister(this);

        CommonEventBus.cameraPreviewEventsBus.unregister(this);

		CommonEventBus.showHelpOverlayEventBus.unregister(this);

		Log.i("QEPhotoCaptureActivity", "onStop()");
        super.onStop();
    }

	/**
	 * Makes the panel visible as well, because the preview image sits inside retakeUseContainer.
	 */
	public void showImagePreview(Bitmap data) {
		retakeUseContainer.setVisibility(View.VISIBLE);

		ImageView iv = (ImageView)retakeUseContainer.findViewById(R.id.imageView_preview);
				
		iv.setImageBitmap(data);
		iv.setVisibility(View.VISIBLE);
		Log.i("QEPhotoCaptureActivity", "showImagePreview(Bitmap data)");
	}

	public void hideImagePreview() {
		ImageView iv = (ImageView)this.findViewById(R.id.imageView_preview);		
		if (iv != null) iv.setVisibility(View.INVISIBLE);
		retakeUseContainer.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Update the carousel text using the text passed in.
     * @param itemLabel
     * @param positionText
     */
	private void updateCarouselThumbText(String itemLabel, String positionText) {
		// Only the position text is shown; itemLabel is not used.
		numberOfPhotos.setText(positionText);
	}
	
	private int getActionBarHeight(){
	
		// Uses the toolbar's measured height, so the result depends on whether the toolbar has
		// been measured yet.
		return this.findViewById(R.id.toolbar_photo_capture).getMeasuredHeight();
	}
	
	/**
	 * The flash analytic is posted before the position check, so it is sent even when the toggle
	 * is skipped for an out-of-range index.
	 */
	private void toggleFlash() {
		flashAnalytics();
		List<CarouselItem> pictures = QEPhotoCaptureConfigurationFactory.getInstance(this).getPhotoCaptureParameters().getCarouselItems();
		if(currentPosition < 0 || currentPosition >= pictures.size())
			return;
		FlashHelper.toggleFlashWithAnalytics(this, flashText, pictures.get(currentPosition).getImageName());
		
	}

	private void hideFlashControls()
	{
		flashText.setVisibility(View.INVISIBLE);
		flashButton.setVisibility(View.INVISIBLE);
	}

	private void showFlashControls()
	{
		// Controls reappear only when flash has not been reported unsupported.
		if (flashSupported)
		{
			flashText.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.VISIBLE);
		}
	}

    private void launchOverlayActivity() {
		helpOverlayAnalytics();

        // The overlay is keyed to the carousel fragment's own position, not to currentPosition.
        QECarouselFragment carousel = ((QECarouselFragment) getSupportFragmentManager().findFragmentById(R.id.carousel_fragment));
		int position = carousel.getCurrentCarouselPosition();
        OverlayParameters overlayParams = getOverlayParameters(position);
        Intent intent = new Intent(this, QELandscapeOverlayActivity.class);
		if(getPhotoCaptureParameters().isHelpOverlayToolbarTitleStyle()) {
			intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", true);
		}
		if(overlayParams.getMultiImageHelpDrawables() != null) {
			intent.putExtra("com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP", overlayParams.getMultiImageHelpDrawables());
		}
        intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER", overlayParams.getHeader());
        intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE",overlayParams.getTitle());
        intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION",overlayParams.getDescription());
        intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID",overlayParams.getImageId());
		intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS", carousel.getFocusedPosition());
		intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS", carousel.getFocusedDimensions());
        ImageView preview = (ImageView)findViewById(R.id.imageView_preview);
        // Sends the preview width and its height plus the toolbar height, for example 1333 and
        // 1000+56=1056, so the overlay can match the on-screen area.
        intent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS", new int[] {preview.getWidth(), preview.getHeight() + getActionBarHeight()});


        startActivity(intent);
    }

	@Override
	public QERetakeHelper getQERetakeHelper() {
		return QERetakeHelper;
	}

    public OverlayParameters getOverlayParameters(int position) {
        // The position must be a valid index into the carousel items, or get throws.
        return ((CarouselItem)getPhotoCaptureParameters().getCarouselItems().get(position)).getOverlayParameters();
    }

    @Override
    public PhotoCaptureParameters getPhotoCaptureParameters() {
		return QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext()).getPhotoCaptureParameters();
	}

    private void hideOverlay() {
        View overlay = findViewById(R.id.camera_overlay);
        overlay.setVisibility(View.INVISIBLE);
    }
	
	/** @param position the item position of the carousel*/
	@Override
	public void showOverlay(int position) {
		// The overlay parameters are fetched outside the try, so a bad position still throws; any
		// failure inside, such as a missing view or drawable, is swallowed and the overlay is left
		// unchanged.
		OverlayParameters overlayParams = getOverlayParameters(position);
		try {
            ImageView overlay = (ImageView) findViewById(R.id.camera_overlay);
			
			overlay.setImageDrawable(getResources().getDrawable(overlayParams.getCamOverlayImageId()));
			
            overlay.setVisibility(View.VISIBLE);
        } catch (Exception e){
        }
	}
	
	@SuppressWarnings("unused")
	public void retakePicture(View v) {
		retakeAnalytics();
		// Posting on the camera preview bus lets the preview side drop the shown photo and go back
		// to capture.
		CommonEventBus.cameraPreviewEventsBus.post(Event.RETAKE_PICTURE_EVENT);
	}
	
	public void usePhoto(View v) {
		usePhotoAnalytics();
		// Carries the photo and location from the latest retake/use swap; both are still null if
		// no swap has happened.
		UsePictureEvent event = new UsePictureEvent();
		event.setPictureData(lastTakenPhoto);
		event.setLatLong(latLong);
		CommonEventBus.usePictureEventBus.post(event);
	}
	
	@Override
	public void onCarouselLastItem() {
		showContinueButton(true);
	}
	
	public void showContinueButton(boolean visible) {
		// Showing Continue also reveals the retake/use panel that holds the button; hiding it
		// leaves the panel's visibility alone.
		if(visible == true) {
			retakeUseContainer.setVisibility(View.VISIBLE); // show the retake/use container, shouldn't have to show this again
			findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.button_continue).setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void showRetakeUsePhotoButton(){
		// Continue is first set GONE, then the showContinueButton(false) call makes it INVISIBLE,
		// so it ends up hidden but still takes space.
		findViewById(R.id.button_continue).setVisibility(View.GONE);
		findViewById(R.id.button_use_landscape).setVisibility(View.VISIBLE);
		findViewById(R.id.button_retake_landscape).setVisibility(View.VISIBLE);
		showContinueButton(false);
	}

	public void continuePressed(@SuppressWarnings("unused") View v){
			// The subclass navigation runs first, and only then is Continue removed from the
			// layout.
			goToNextActivity();
			findViewById(R.id.button_continue).setVisibility(View.GONE);
	}

	/**
	 * Subclasses decide where the flow goes next and how photos are stored and read back by
	 * position.
	 */
	public abstract void goToNextActivity();

	@Override
	public abstract void savePhoto(SavePhotoItem item); 

	@Override
	public abstract byte[] retrieveSavedPhoto(int position);

	protected void toggleSkipVisibility(boolean visible){
		// Skip may be missing from the layout, so null is treated as nothing to toggle.
		if(skip == null) {
			return;
		}
		if(visible){
			skip.setVisibility(View.VISIBLE);
		} else {
			skip.setVisibility(View.GONE);
		}
	}
	
	public int getCurrentPosition(){
		return currentPosition;
	}

	protected List<CarouselItem> getCarouselItems(){
		return QEPhotoCaptureConfigurationFactory.getInstance(this).getPhotoCaptureParameters().getCarouselItems();
	}
	
	private void configureSkip(){
		CarouselItem item = getCarouselItems().get(currentPosition);
		
		// Only the flag "y", in any case, makes an item skippable; a null or any other value hides
		// Skip, because equalsIgnoreCase is called on the literal.
		boolean skippable = "y".equalsIgnoreCase(item.getSkippableFlag());
		
		toggleSkipVisibility(skippable);
    }
}
