/*
 * Shows the photos and videos uploaded for one submission, chosen by a submission timestamp the
 * caller sets before the view is built. onCreateView reads the fragment tag as JSON for the title
 * and loads the image metadata from a set of image collections. It keeps only images whose upload
 * timestamps include the submission timestamp and binds them to a photo grid; videos for the same
 * timestamp go to a second grid. Tapping a photo loads every full image into shared AppState and
 * opens a viewer, and tapping a video opens the capture activity in preview mode. onStop and
 * onStart reload the photo adapter when the fragment comes back, and onDestroy unregisters it.
 */
package com.belremex.qebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.ImageCollectionViewActivity;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.adapter.ReviewVideosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryPhotosFragment extends LogSupportAppCompatFragment {
	private View view;
	/**
	 * Must be set with setSubmissionTimestamp before onCreateView runs, because the image filter,
	 * the video lookup and the title all read it there.
	 */
	private long submissionTimestamp;
	private ReviewPhotosGridViewAdapter adapter;
	private ReviewVideosGridViewAdapter videoAdapter;

	/**
	 * Placeholder shown instead of the real thumbnail for an image that was uploaded again after
	 * this submission.
	 */
	private Bitmap retakenImage;
	private GridView gallery;
	private GridView videoGallery;
	private DataService dataService;
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * Formats the submission date in the title as abbreviated month and day, using the default
	 * locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MMM dd");
	private String TAG = "SummaryPhotosFragment";
	private TextView retakeMessageTextView;
	private boolean hideReviewPhotosButton;
	private List<VideoItem> videoItemsToBeDisplayed;
	/**
	 * Set in onStop and cleared in onStart, so the adapter reloads only on a restart and not on
	 * the first start.
	 */
	private boolean stopped;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_summary_photos, container, false);
				
		ReviewPhotoTag tag = null;
		try {
			// Unknown JSON fields in the tag are ignored, so the tag may carry more than
			// ReviewPhotoTag declares.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);		
			tag = mapper.readValue(getTag(), ReviewPhotoTag.class);
		} catch (IOException e) {
			// The raw tag string is what the error popup reports.
			MessageHelper.showPopupErrorAndThrow(view.getContext(), new IllegalArgumentException(getTag()));
		}
		
        try {
        	dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
        	MessageHelper.showPopupErrorAndThrow(view.getContext(), e);
        }

        // Decoded before getData runs, because getData puts this bitmap into items for images that
        // were uploaded again.
        retakenImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.carousel_retaken);
        
		gallery = (GridView) view.findViewById(R.id.summary_photo_view);
		// Both the container and the grid start hidden and are shown only when at least one image
		// matched.
		view.findViewById(R.id.summary_photo_container).setVisibility(View.GONE);
		gallery.setVisibility(View.GONE);
		
        ArrayList<ImageItem> data = getData();
        if(data != null && data.size() > 0) {
			gallery.setVisibility(View.VISIBLE);
			view.findViewById(R.id.summary_photo_container).setVisibility(View.VISIBLE);

			adapter = new ReviewPhotosGridViewAdapter(dataService, view.getContext(), R.layout.review_photo_image_view_item, data, false);
			gallery.setAdapter(adapter);
        } else {
        	log.d(TAG, "onCreateView: data was null");
        }

        // Position i indexes adapter.data, which getImageDatas walks in the same order, so the
        // selected position matches the image bytes.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				
				log.d(TAG, "onItemClick() called with: " + "adapterView = [" + adapterView + "], view = [" + view + "], i = [" + i + "], l = [" + l + "]");
				Intent intent = new Intent(getActivity(), ImageCollectionViewActivity.class);
				log.d(TAG, "onItemClick: intent created");
				intent.putExtra("INTENT_SELECTED_POSITION", i);
				log.d(TAG, "onItemClick: position added to intent");
				// The full image bytes go through static AppState rather than the intent, and
				// every image is fetched at once on the click thread before the activity starts.
				AppState.imageCollectionViewImageData = getImageDatas();
				log.d(TAG, "onItemClick: image data added to intent");
				startActivity(intent);
			}
		});

		// Must run before populateUploadedVideos, which reads this field.
		videoItemsToBeDisplayed = Utility.getVideoListByTimestamp(dataService, getSubmissionTimestamp());

        populateUploadedVideos();

		TextView titleTextView = (TextView) view.findViewById(R.id.summary_photos_title);
		
		titleTextView.setText(format.format(new Date(getSubmissionTimestamp())) + " | " + tag.getTitle());

		// The message text is replaced only when show_view_estimate equals "no", ignoring case;
		// any other value keeps the layout's text.
		if(!getString(R.string.show_view_estimate).equalsIgnoreCase("no")) {
			// Nothing to do
		} else {
			((TextView)view.findViewById(R.id.summary_photo_message)).setText(getString(R.string.estimate_status_message));
		}

		//Hide retake button when it is disabled in the config.
		if(ConfigLookup.retakeButtonDisabled(getActivity())) {
			// Config can only force hiding; a caller that already set the flag through the public
			// setter keeps it set.
			setHideReviewPhotosButton(true);
		}

		log.i(TAG, "RetakeButtonStatus: " + isHideReviewPhotosButton());
        if(isHideReviewPhotosButton()) {
        	doHideReviewPhotosButton();
        }

		return view;
	}

	//Populate image data
	private ImageCollectionViewImageData getImageDatas() {
		// When there is no adapter or it has no items, an object with no image data is returned.
		ImageCollectionViewImageData imageData = new ImageCollectionViewImageData();
		if(adapter != null && adapter.data != null && adapter.data.size() > 0) {
			
			byte[][] imageDatas = new byte[adapter.data.size()][];
			for(int i = 0; i < adapter.data.size(); i++) {
				// One full-image lookup per item, with the result stored at the item's index.
				imageDatas[i] = dataService.getImageData(adapter.data.get(i).getId()).getFullImage();
			}
			imageData.setImageData(imageDatas);
		}
		return imageData;
	}

    @Override
	public void onStart() {
		super.onStart();
			
		// On the first start stopped is still false, so the freshly built adapter is not reloaded.
		if(this.stopped) {
			this.stopped = false;
			if( adapter != null ) {
				adapter.reload();
			}
		}
	}
    
	@Override
	public void onStop() {
		this.stopped = true;
		super.onStop();
	}
	
	@Override
	public void onDestroy() {

		// When no photos matched, adapter is still null here and that null is what gets passed.
		ReviewPhotosGridElementManager.unregister(adapter);
		
		super.onDestroy();
	}
	
	private ArrayList<ImageItem> getData() {
		final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

		// The quick-estimate collection key must be non-null, non-empty and point to an existing
		// collection; otherwise no images load and an empty list is returned.
		if(!(dataService.getForType("quick.estimate.image.collection", String.class) == null || "".equals(dataService.getForType("quick.estimate.image.collection", String.class)))
				&& dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class))) {
			
			long submissionTimestamp = getSubmissionTimestamp();
			
			List<ImageCollection> imageCollectionList = new ArrayList<>();
			imageCollectionList.add(dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class)));
			// Each further collection is added only if it exists, so a missing one is skipped
			// rather than failing.
			if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity()))) {
				imageCollectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity())));
			}
			if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity()))) {
				imageCollectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity())));
			}
			if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity()))) {
				imageCollectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity())));
			}
			if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity()))) {
				imageCollectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity())));
			}
			if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity()))) {
				imageCollectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())));
			}
			
			// Images are listed collection by collection, in the order the collections were added
			// above, and in each collection's own image order.
			for(ImageCollection imageCollection : imageCollectionList) {
				for(ImageMetadata imgr : imageCollection.getImages()) {
					if(imgr.getUploadTimeStamps() != null) {
						// For example, an image with upload timestamps 1000 and 2000 appears for
						// both submissions; if its lastUploaded is 2000, the view for submission
						// 1000 shows the retaken placeholder.
						if(imgr.getUploadTimeStamps().contains(submissionTimestamp)) {//This is a submitted image
							try {
								ImageThumbnail imageThumbnail = dataService.getImageThumbnail(imgr.getId());
								// Images with no stored thumbnail are skipped.
								if(imageThumbnail != null) {
									ImageItem imageItem = new ImageItem();
									Bitmap bitmap = null;
									if(imgr.getLastUploaded() > submissionTimestamp) {
										bitmap = retakenImage;
									} else {
										BitmapFactory.Options opt = new BitmapFactory.Options();
										// The thumbnail is decoded as a mutable bitmap.
										opt.inMutable = true;
										bitmap = BitmapFactory.decodeByteArray(imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, opt);
									}
					
									imageItem.setImage(bitmap);
									imageItem.setTitle(imgr.getDescription());
									imageItem.setSubtitle(imgr.getAngle());
									imageItem.setId(imgr.getId());
									imageItem.setOrder(imgr.getOrder());
									imageItem.setLastUploaded(imgr.getLastUploaded());
									imageItem.setLastModified(imgr.getLastModified()); 
                                    imageItem.setType(imgr.getType());
									
									imageItems.add(imageItem);
								}
							} catch (Throwable t) {
								// Any error is logged and then rethrown, which stops the whole
								// image load rather than skipping one image.
								log.e(TAG, "getData: ", t);
								throw t;
							}
						}
					}
				}
			}
		}

		return imageItems;
	}

	private Drawable getDrawable(Context context, String name) {
		Resources resources = context.getResources();
		// The drawable is looked up by its resource name in this app's package.
		return resources.getDrawable(resources.getIdentifier(name, "drawable", context.getPackageName()));
	}


	public boolean isHideReviewPhotosButton() {
		return hideReviewPhotosButton;
	}

	//method to Hide Re-take button and message.
	public void doHideReviewPhotosButton() {

		// The button is removed from its parent rather than hidden, so a second call finds no
		// button and skips this step.
		Button button = view.findViewById(R.id.summary_retake_photo_button);
		if(button != null) {
			ViewManager viewManager = (ViewManager) button.getParent();
			viewManager.removeView(button);
		}
		// The message under the button is hidden too, whether or not the button was found.
		TextView txtView = view.findViewById(R.id.summary_photo_message);
		if(txtView != null) {
			txtView.setVisibility(View.GONE);
		}
	}

	//method to set boolean flag.
	public void setHideReviewPhotosButton(boolean hideReviewPhotosButton) {
		this.hideReviewPhotosButton = hideReviewPhotosButton;
	}

	public long getSubmissionTimestamp() {
		return submissionTimestamp;
	}

	public void setSubmissionTimestamp(long submissionTimestamp) {
		this.submissionTimestamp = submissionTimestamp;
	}

	private void populateUploadedVideos() {

		videoGallery = (GridView) view.findViewById(R.id.summary_video_view);

		view.findViewById(R.id.summary_video_container).setVisibility(View.GONE);
		videoGallery.setVisibility(View.GONE);

		// The video grid and its container stay hidden unless at least one video exists, and the
		// click listener is attached only in that case.
		if (videoItemsToBeDisplayed != null && videoItemsToBeDisplayed.size() > 0) {
			videoGallery.setVisibility(View.VISIBLE);
			view.findViewById(R.id.summary_video_container).setVisibility(View.VISIBLE);

			videoAdapter = new ReviewVideosGridViewAdapter(view.getContext(), R.layout.review_photo_image_view_item, videoItemsToBeDisplayed, true);
			videoGallery.setAdapter(videoAdapter);

			videoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

					performOnVideoClicked(i);
				}
			});
		}
	}

	private void performOnVideoClicked(int index)
	{
		// videoAdapter is set whenever this runs, because the only listener that calls it is
		// attached right after the adapter is created.
		VideoItem videoItem = (VideoItem)videoAdapter.getItem(index);
		Intent intent = new Intent();
		intent.putExtra("INTENT_PREVIEW_MODE", true);
		intent.putExtra("captured_video_intent", videoItem);

		// Audio is marked optional only when the config does not make video audio mandatory;
		// preview mode is always requested.
		if (!ConfigLookup.videoAudioMandatory(getActivity()))
		{
			intent.putExtra("INTENT_AUDIO_OPTIONAL", true);
		}

		intent.setClass(getActivity(), VideoCaptureLandscapeActivity.class);
		startActivity(intent);
	}
}
