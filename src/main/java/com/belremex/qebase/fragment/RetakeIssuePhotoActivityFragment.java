/*
 * Shows the images of one retake issue category in a grid and lets the user retake a photo with
 * the camera screen, replace or add one from the device gallery, or delete one. onCreateView
 * builds the grid items by matching the stored image collection against the retake list for the
 * category, and the title texts are chosen from that category. A tap opens a popup menu that first
 * sets the shared selected item; the menu actions then start the camera activity or the gallery
 * picker, and onActivityResult resizes the picked image and saves it with a thumbnail through
 * DataService. The host activity is cast to iPhotoPendingUpload and iDeleteAdditionalImage to
 * report pending uploads and deletions, and the lifecycle callbacks reload the grid after the
 * fragment returns to the foreground.
 */
package com.belremex.qebase.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.LocalStorageRetakePhotoActivity;
import com.belremex.qebase.activity.ReviewPhotosActivity;
import com.belremex.qebase.adapter.RetakeCommentPhotoGridAdapter;
import com.belremex.qebase.adapter.RetakeCommentPhotoGridElementManager;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.qebase.ui.CenteredImageSpan;
import com.belremex.sdk.android.common.Dimensions;
import com.belremex.sdk.android.common.adapter.VerticalScrollView;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment based on fragment_retake_issue_photos.xml.
 */
public class RetakeIssuePhotoActivityFragment extends LogSupportAppCompatFragment
{
	private final static String TAG = "RetakeIssuePhotoActivit";
	/**
	 * Stays null when the category has no matching images, because the grid is then hidden and
	 * never gets an adapter.
	 */
	private RetakeCommentPhotoGridAdapter adapter;
	/**
	 * Item the last popup or tap acted on; takePhoto, deleteAdditionalPhoto and onActivityResult
	 * all read it, so it must be set before any of them runs.
	 */
	private RetakeImageitem selected;
	/**
	 * Set by onPause and onStop and cleared by the first of onStart or onResume, so the grid
	 * reloads once per return to the foreground.
	 */
	private boolean stopped;
	private DataService dataService;
	private ObjectMapper mapper = new ObjectMapper();
	private boolean hasToHideAdditional = false;
	private GridView gallery;
	/**
	 * Request code for the gallery pick that onActivityResult processes.
	 */
	private static final int PICK_PHOTO_FOR_GALLERY = 1;
	private static final int GALLERY_KITKAT_INTENT_CALLED = 10;
	/**
	 * Counts images added to the grid whose metadata is not yet uploaded; any positive value makes
	 * addImage notify the host activity.
	 */
	private int mPendingUploadCounter = 0;
	private LinearLayout mLayoutBaseLinearLayout;
	private String category = "";


	public RetakeIssuePhotoActivityFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment needs arguments holding the category under the retake_category string key;
		// the category selects the retake list in AppState.issuePhotoList and the title text.
		category = getArguments().getString(getString(R.string.retake_category));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_retake_issue_photos, container, false);
        mLayoutBaseLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_retake_issue_photos_base_ll);
		// Must run after the view is inflated only because it reads string resources; it just sets
		// hasToHideAdditional.
		getAdditionalFragmentStatus();
		try
		{
			// A failure to get the data service is rethrown unchecked, so view creation fails
			// instead of continuing without storage.
			dataService = DataService.getInstance(view.getContext());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}

		setupHideSoftKeyboard(view);
		gallery = (GridView) view.findViewById(R.id.retake_photo__grid_view);
		ArrayList<RetakeImageitem> data = getData();
		// With no matching images the whole base layout is hidden and no adapter or click listener
		// is installed.
		if(data.size() == 0){
            mLayoutBaseLinearLayout.setVisibility(View.GONE);
        }else{
		adapter = new RetakeCommentPhotoGridAdapter(dataService, view.getContext(), R.layout.review_photo_comment_image_view_item, data, false);
		adapter.setReviewing(true);
		adapter.reload(true);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The tenth cell is the "add" placeholder only when the adapter has no item behind it
				boolean isAdditionalElementHolder = true;
				if(adapter.getCount() == 10 && position == 9){
					// Only whether getItem throws matters here; the returned value is discarded.
					try{
						adapter.getItem(position);
						isAdditionalElementHolder = false;
					}catch (IndexOutOfBoundsException ex){
						isAdditionalElementHolder = true;
					}
				}
				// Outside the tenth-cell case, the last position is the add button when the
				// adapter has one; for example, with 4 cells and add enabled, position 3 opens the
				// add menu and positions 0 to 2 fall through.
				if(adapter.isHasAddAdditional() && adapter.getCount() - 1 == position && isAdditionalElementHolder )
				{
					performAddButtonOperation(v);
				}
				else  {
					selected = (RetakeImageitem) parent.getItemAtPosition(position);
					if (adapter.isHasAddAdditional())
					{
						// A tenth cell that yields no item is also treated as the add button; any
						// other cell opens the retake, delete and gallery menu.
						if (selected == null && adapter.getCount() == 10 && (position == 9) ) {
							performAddButtonOperation(v);
						}else {
							performRetakeImageOperation(v);
						}
					}
					else
					{
						// Without an add slot, a tap goes straight to the camera for the selected
						// image.
						takePhoto(v);
					}
				}
			}
		});
		gallery.setAdapter(adapter);
		}

		TextView titleView = (TextView) view.findViewById(R.id.retake_issue_photo_title);
		TextView desc = (TextView)view.findViewById(R.id.retake_issue_photo_desc);
		titleView.setText(category);
		// The category is compared with the English-only titles and then replaced by the localized
		// title and a matching description; an unmatched category keeps its raw text as title.
		if(category.equals(getString(R.string.summary_retake_dim_photos_title_english_only))){
			titleView.setText(getString(R.string.summary_retake_dim_photos_title));
			desc.setText(getString(R.string.retake_issue_photo_fragment_dim_photos_second_title));
		}else if(category.equals(getString(R.string.summary_retake_blurry_photos_title_english_only))){
			titleView.setText(getString(R.string.summary_retake_blurry_photos_title));
			desc.setText(getString(R.string.retake_issue_photo_fragment_blurry_photos_second_title));
		}else if(category.equals(getString(R.string.summary_retake_damage_not_available_title_english_only))){
			titleView.setText(getString(R.string.summary_retake_damage_not_available_title));
			desc.setText(getString(R.string.retake_issue_photo_fragment_damage_not_visible_second_title));
		}else if(category.equals(getString(R.string.summary_retake_inaccurate_photos_title_english_only))){
			titleView.setText(getString(R.string.summary_retake_inaccurate_photos_title));
			String secondTitle = getString(R.string.retake_issue_photo_fragment_inaccurate_photos_second_title);
			SpannableStringBuilder ssb = new SpannableStringBuilder(secondTitle);
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_info);
			// The "*" in the description is the character the info icon is drawn over.
			int index = secondTitle.indexOf("*");
			Drawable icon = new BitmapDrawable(getResources(), b);
			// Bounds are one line high and centered on the baseline; with a line height of 40 they
			// are 0, -20, 40, 20.
			icon.setBounds(0,-desc.getLineHeight()/2, desc.getLineHeight(), desc.getLineHeight()/2);
			ssb.setSpan(new CenteredImageSpan(getActivity(), icon), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			desc.setText(ssb, TextView.BufferType.SPANNABLE);
		}


		return view;
	}


	private void performRetakeImageOperation(final View v)
	{
		// Shares one menu resource with the add popup and removes the entries that do not apply to
		// an existing image.
		PopupMenu popup = new PopupMenu(v.getContext(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_additional_photos_popup, popup.getMenu());
		// Images uploaded earlier cannot be deleted, so their popup has no delete entry.
		if (selected.isPreviouslyUploaded()){
			popup.getMenu().removeItem(R.id.menu_item_delete_additional_photo);
		}
		popup.getMenu().removeItem(R.id.menu_item_take_additional_photo);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				boolean handled = false;
				if(item.getItemId() == R.id.menu_item_retake_additional_photo)
				{
					takePhoto(v);
					handled = true;
				}
				else if (item.getItemId() == R.id.menu_item_delete_additional_photo)
				{
					// The returned value reports whether the confirmation dialog was scheduled,
					// not whether the image was removed.
					handled = deleteAdditionalPhoto();
				}
				else if (item.getItemId() == R.id.menu_item_pick_additional_photo_from_galery)
				{
					takeFromGallery(v);
					handled = true;
				}
				return handled;
			}
		});

		popup.show();
	}


	private void performAddButtonOperation(final View v)
	{
		// The adapter's take-photo placeholder becomes the selected item, so the camera or gallery
		// result is stored as a new image.
		selected = adapter.getTakePhotoItem();
		PopupMenu popup = new PopupMenu(v.getContext(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_additional_photos_popup, popup.getMenu());
		popup.getMenu().removeItem(R.id.menu_item_delete_additional_photo);
		popup.getMenu().removeItem(R.id.menu_item_retake_additional_photo);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				boolean handled = false;
				if(item.getItemId() == R.id.menu_item_take_additional_photo){
					takePhoto(v);
					handled = true;
				}else if(item.getItemId() == R.id.menu_item_pick_additional_photo_from_galery){
					takeFromGallery(v);
					handled = true;
				}
				return handled;
			}
		});

		popup.show();
	}


	private boolean deleteAdditionalPhoto()
	{
		// Falls back to the host ReviewPhotosActivity for the data service; without an activity
		// the deletion cannot start.
		if(dataService == null){
			if(getActivity() == null)
				return false;
			dataService = ((ReviewPhotosActivity) getActivity()).getDataService();
		}
		if(getActivity() != null){
			// The confirmation dialog is posted to the UI thread; the deletion happens later, only
			// when the user confirms.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									ImageCollection collection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
									ImageMetadata deletedImageMetadata = null;
									// Only metadata with the selected id that was not previously
									// uploaded is deleted; if the only match was uploaded before,
									// nothing changes.
									for(ImageMetadata imageMetadata : collection.getImages()) {
										if (imageMetadata.getId().equals(selected.getId())) {
											if (!imageMetadata.isPreviouslyUploaded()) {
												deletedImageMetadata = imageMetadata;
												break;
											}
										}
									}
									if(deletedImageMetadata != null) {
										// Removes the metadata, persists the collection, removes
										// the grid item and notifies the host activity, in that
										// order.
										collection.getImages().remove(deletedImageMetadata);
										dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), collection);
										adapter.removeImage(selected);
										((iDeleteAdditionalImage)getActivity()).onDeletedAdditionalImage(true);
									}
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.delete_dialog_message)).setTitle(getString(R.string.delete_dialog_title))
							.setPositiveButton(getString(R.string.text_yes), dialogClickListener)
							.setNegativeButton(getString(R.string.text_no), dialogClickListener).show();
				}
			});
			return true;
		}
		return false;
	}

	private void getAdditionalFragmentStatus(){
		// A configured answer that is neither yes nor no leaves hasToHideAdditional unchanged.
		String answer = getString(R.string.show_additional_photo_fragment);
		if(answer.equalsIgnoreCase(getString(R.string.text_yes))){
			hasToHideAdditional = false;
		}else if(answer.equalsIgnoreCase(getString(R.string.text_no))){
			hasToHideAdditional = true;
		}
	}

	/**
	 * Maps an image type to its storage collection key; any other type uses the quick estimate
	 * image collection.
	 */
	private String getCollectionKey(IMAGE_TYPE type) {
		if(type == IMAGE_TYPE.EXTERIOR)
			return QuickValPhotoCaptureConfigurator.getCondExtKey(getContext());
		else if(type == IMAGE_TYPE.PASS_SIDE)
			return QuickValPhotoCaptureConfigurator.getCondPassSideKey(getContext());
		else if(type == IMAGE_TYPE.DRIVER_SIDE)
			return QuickValPhotoCaptureConfigurator.getCondDrSideKey(getContext());
		else if(type == IMAGE_TYPE.INTERIOR)
			return QuickValPhotoCaptureConfigurator.getCondIntKey(getContext());
		else if(type == IMAGE_TYPE.QV_ADDITIONAL)
			return QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext());
		else
			return dataService.getForType("quick.estimate.image.collection", String.class);
	}

	private CapturedPhotoInfo getCapturedPhotoInfo() {

		// takePhoto reads AppState.imageItemContext right after this call, so it has to be set
		// before the lookup.
		AppState.imageItemContext = selected;
		return getCapturedPhotoInfoById(selected.getId());
	}

	private CapturedPhotoInfo getCapturedPhotoInfoById(String id){

		// A null or empty id means there is no stored photo to retake, so the camera starts
		// without one.
		if(id == null || "".equalsIgnoreCase(id))
		{
			return null;
		}
		else
		{
			QELocalStorageCapturedPhotoService capturedPhotoService;
			try
			{
				// The local photo service is scoped to the current estimate and to the collection
				// key for the selected image's type; if creating it fails, the error is logged and
				// no info is returned.
				capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(getActivity(), dataService.getForType("quick.estimate.estimate", String.class), getCollectionKey(selected.getType()));
			}
			catch(Exception ex)
			{
				log.e(TAG, "getCapturedPhotoInfo: ", ex);
				return null;
			}

			List<CapturedPhotoInfo> allCapturedPhotoInfos = capturedPhotoService.getAllCapturedPhotoInfos();
			// Returns null when the list is not longer than the selected order; for example, order
			// 3 with 3 stored photos gives null before any id is compared.
			if(allCapturedPhotoInfos.size() <= selected.getOrder())
				return null;
			for (CapturedPhotoInfo car : allCapturedPhotoInfos)
			{
				// Ids are compared ignoring case, and the first match wins.
				if(id.equalsIgnoreCase(car.getId())){
					return car;
				}
			}


			return null;
		}
	}

	private void takePhoto(final View view)
	{
		CapturedPhotoInfo cp = getCapturedPhotoInfo();
		// Marks the adapter stale before the camera activity starts, so the grid reloads when the
		// fragment returns.
		adapter.setNeedsReloading(true);
		Intent intent = new Intent(view.getContext(), LocalStorageRetakePhotoActivity.class);
		if(cp != null)
			intent.putExtra("INTENT_DATA", cp);
		// Reads the context that getCapturedPhotoInfo set, so an additional photo opens the camera
		// screen in its additional mode.
		if(AppState.imageItemContext.getType() == IMAGE_TYPE.ADDITIONAL)
			intent.putExtra("fragment_type","ADDITIONAL");
		startActivity(intent);
	}

	private void takeFromGallery(View v){
		Intent intent;
		// The result of the chooser branch arrives with GALLERY_KITKAT_INTENT_CALLED;
		// onActivityResult processes only PICK_PHOTO_FOR_GALLERY results.
		if(Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_KITKAT_INTENT_CALLED);
		}
		else
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO_FOR_GALLERY);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ImageMetadata meta;
		Uri selectedImage;

		if(requestCode == PICK_PHOTO_FOR_GALLERY)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if (data == null)
				{
					Toast.makeText(getActivity(), "No image selected!", Toast.LENGTH_LONG).show();
					return;
				}

				try
				{
					selectedImage = data.getData();
					boolean hasPath = false;
					String selectedImagePath = null;

					String[] filePath = {MediaStore.Images.Media.DATA};
					// Tries to resolve a file path from the media DATA column; hasPath becomes
					// true only when the cursor returned one.
					Cursor c = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
					if (c != null)
					{
						if (c.moveToFirst())
						{
							int columnId = c.getColumnIndex(filePath[0]);
							if (columnId != -1)
							{
								selectedImagePath = c.getString(columnId);
								hasPath = selectedImagePath != null;
							}
						}
						c.close();
					}
					// Falls back to the URI's own path, in which case the extension check below is
					// skipped.
					if (selectedImagePath == null)
						selectedImagePath = selectedImage.getPath();

					if (selectedImagePath == null)
					{
						Toast.makeText(getActivity(), "Unable to retrieve image path for " + selected.getTitle() + "!", Toast.LENGTH_LONG).show();
						return;
					}

					// check image extension
					File file = new File(selectedImagePath);
					// File names are lowercased and checked against the suffixes from Dimensions;
					// an unmatched name stops the import with a toast.
					if (hasPath)
					{
						boolean imageTypeSupported = false;
						String fileName = file.getName().toLowerCase();
						String[] supportedGalleryImageTypes = Dimensions.getSupportedGalleryImageTypes();
						for (String s : supportedGalleryImageTypes)
						{
							if (fileName.endsWith(s))
							{
								imageTypeSupported = true;
								break;
							}
						}

						if (!imageTypeSupported)
						{
							Toast.makeText(getActivity(), "Unsupported image type: " + file.getName() + "!", Toast.LENGTH_LONG).show();
							return;
						}
					}



					// Replacing an existing image reuses its stored metadata, found by the
					// selected id; a missing entry stops the import.
					if(!selected.isAddNewImage())
					{

						ImageCollection imageCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
						meta = null;
						List<ImageMetadata> images = imageCollection.getImages();

						for (ImageMetadata s : images)
						{
							if (selected.getId().equals(s.getId()))
							{
								meta = s;
								break;
							}
						}
						if (meta == null)
						{
							Toast.makeText(getActivity(), "Metadata not found for image " + selected.getTitle() + "!", Toast.LENGTH_LONG).show();
							return;
						}
					}
					else
					{
						// A new image gets fresh ADDITIONAL metadata titled and ordered like the
						// selected placeholder, inside the current image collection.
						meta = new ImageMetadata();
						meta.setAngle("");
						meta.setDescription(selected.getTitle());
						meta.setLatitude("00.00");
						meta.setLongitude("00.00");
						meta.setName(selected.getTitle());
						meta.setOrder(selected.getOrder());
						meta.setCollectionId(dataService.getForType("quick.estimate.image.collection", String.class));
						meta.setType(IMAGE_TYPE.ADDITIONAL);
					}

					int width = 800;
					int height = 800;
					long maxByteSize = 640000;	//set the file to 640KB
					// Scales the picked image to fit 800 by 800 within about 640 KB, then makes a
					// 100 by 100 preview from the result.
					Bitmap bitmap = QEImageHelper.resize(maxByteSize, this.getActivity(), selectedImage, width, height, true);

					Bitmap preview = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

					ImageData iData = new ImageData();
					ImageThumbnail thumbnail = new ImageThumbnail();
					// The full image is stored as JPEG at quality 80 and the thumbnail at quality
					// 40.
					ByteArrayOutputStream orig = QEImageHelper.compressAsJPEG(bitmap, 80);
					iData.setFullImage(orig.toByteArray());
					ByteArrayOutputStream thumb = QEImageHelper.compressAsJPEG(preview, 40);
					thumbnail.setThumbnail(thumb.toByteArray());

					if(selected.isAddNewImage()){
						// The placeholder takes over the new metadata's id and is registered with
						// the adapter, so later lookups by id find it.
						selected.setId(meta.getId());
						RetakeCommentPhotoGridElementManager.register(selected, adapter);
					}
					selected.updateBitmap(thumbnail.getThumbnail());
					// The item's modified time, set when the bitmap was updated, is copied into
					// the metadata before saving.
					meta.setLastModified(selected.getLastModified());
					iData.setId(meta.getId());
					thumbnail.setId(meta.getId());
					// Metadata, full image and thumbnail are saved together under one id, then the
					// grid reloads and the host activity learns an upload is pending.
					dataService.saveImage(dataService.getForType("quick.estimate.image.collection", String.class), meta, iData, thumbnail);
					adapter.reload(true);
					((iPhotoPendingUpload)getActivity()).onPhotoFoundPendingUpload(true);


				}
				catch (Exception e)
				{
					// Any failure while reading, resizing or saving is logged and shown as a
					// toast; nothing is saved.
					log.e("PICK_PHOTO_FOR_GALLERY", e.getClass().getSimpleName() + ": " + e.getMessage(), e);
					Toast.makeText(getActivity(), "Unable to save the picked image!", Toast.LENGTH_LONG).show();
				}

			}
		}
		// Portrait orientation is requested again after every result, including cancelled and
		// unprocessed ones.
		if(getActivity() != null)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// After a pause without a stop, only this check reloads; after a stop, onStart has already
		// cleared the flag.
		if (stopped)
		{
			stopped = false;
			if(adapter != null)
				reloadGrid();
		}
	}

	/**
	 * Reloads the grid; a photo of it retaken meanwhile, and so not yet uploaded, is pending upload.
	 */
	private void reloadGrid()
	{
		adapter.reload();
		// Stops at the first not-yet-uploaded image that is also in the grid, so the host activity
		// is notified at most once per reload.
		for (ImageMetadata meta : dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class)).getImages())
		{
			for (RetakeImageitem item : adapter.data)
			{
				if (!meta.isUploaded() && meta.getId().equals(item.getId()))
				{
					((iPhotoPendingUpload) getActivity()).onPhotoFoundPendingUpload(true);
					return;
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		stopped = true;

		super.onPause();
	}

	@Override
	public void onStart()
	{
		// Runs before super.onStart, so the grid is already reloaded when onResume sees the flag
		// cleared.
		if (stopped)
		{
			stopped = false;
			if(adapter != null)
				reloadGrid();
		}

		super.onStart();
	}

	@Override
	public void onStop()
	{
		stopped = true;

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Counterpart of the register call made when a gallery image is added; the adapter is null
		// when the grid had no data.
		RetakeCommentPhotoGridElementManager.unregister(adapter);

		super.onDestroy();
	}


	private ArrayList<RetakeImageitem> getData()
	{
		// The data service may not exist yet, so the host ReviewPhotosActivity supplies it.
		if(dataService == null)
			dataService = ((ReviewPhotosActivity) getActivity()).getDataService();

		// A category with no retake list yields null, which makes addImage return an empty list
		// and hides the grid.
		List<RetakeImage> retakeCurrentImages = AppState.issuePhotoList.get(category);
		List<ImageCollection> collections = new ArrayList<>();

		// Only the current image collection is searched, even though addImage accepts several.
		ImageCollection currentCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
		collections.add(currentCollection);
		return addImage(collections, retakeCurrentImages);
	}

	private ArrayList<RetakeImageitem> addImage(List<ImageCollection> collections, List<RetakeImage> retakeImagesCurrent)
	{
		ArrayList<RetakeImageitem> data = new ArrayList<>();
		RetakeImageitem item;

		for (ImageCollection col : collections)
		{
			if (retakeImagesCurrent != null)
			{
				try
				{
					for (ImageMetadata meta : col.getImages())
					{
						String retakeKey = getRetakeNameKey(meta);
						for(RetakeImage current : retakeImagesCurrent)
						{
							// An image becomes a grid item for each retake entry whose label
							// matches its key, so an image matching two entries appears twice.
							if(Utility.imagePatternMatch(current.getLabel(), retakeKey))
							{
								try
								{
									ImageThumbnail thumb = dataService.getImageThumbnail(meta.getId());
									// Images without a stored thumbnail are skipped; an error for
									// one image is logged and the loop goes on.
									if(thumb != null)
									{
										item = new RetakeImageitem();
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inMutable = true;
										item.setImage(BitmapFactory.decodeByteArray(thumb.getThumbnail(), 0, thumb.getThumbnail().length, options));
										item.setTitle(meta.getDescription());
										// Odometer images get no subtitle; other images show their
										// angle there.
										if(!meta.getAngle().equals("Odometer"))
											item.setSubtitle(meta.getAngle());
										item.setId(meta.getId());
										item.setOrder(meta.getOrder());
										item.setLastModified(meta.getLastModified());
										item.setLastUploaded(meta.getLastUploaded());
										item.setType(meta.getType());
										item.setRetakeComments(current.getRetakeComments());
										if (!meta.isUploaded())
											mPendingUploadCounter++;
										data.add(item);
									}
								}
								catch (Throwable ex)
								{
									log.e("ReviewPhotosActivity", ex.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
								}
							}
						}

					}

				} catch (Exception e) {
					log.e(TAG, "addImage: ", e);
					// An error while reading the collection closes the whole activity task instead
					// of showing a partial grid.
					if (getActivity() != null)
						getActivity().finishAffinity();
				}
					// Reported per collection once its images are read; the counter is a field, so
					// it keeps counts from earlier calls.
					if(mPendingUploadCounter > 0)
						((iPhotoPendingUpload) getActivity()).onPhotoFoundPendingUpload(true);
				}
			}
		return data;
	}

	private String getRetakeNameKey(ImageMetadata meta){
		// Builds the name matched against retake labels; for example, "Damage" with angle "Front"
		// gives "Damage - Front", "Pass. Side" with angle "Rear" gives "Passenger Side Rear", and
		// "Interior" with angle "Dash" gives "Interior Dash".
		String metaDescription = meta.getDescription();
		if(metaDescription.equals("Odometer")){
			metaDescription = "Odometer";
		}else if(metaDescription.equals("Damage")){
			metaDescription += " - " + meta.getAngle();
		}else if(metaDescription.equals("Pass. Side")){
			metaDescription = "Passenger Side " + meta.getAngle();
		}else if(!metaDescription.contains("Photo") && !metaDescription.equals(meta.getAngle())){
			metaDescription += " " + meta.getAngle();
		}
		return metaDescription;
	}

	private Drawable getDrawable(Context context, String name)
	{
		Resources res = context.getResources();
		// Looks up a drawable by resource name at runtime; an unknown name resolves to id 0, and
		// getDrawable then throws Resources.NotFoundException.
		return res.getDrawable(res.getIdentifier(name, "drawable", context.getPackageName()));
	}

	public void setupHideSoftKeyboard(View view)
	{
		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText))
		{

			// Replaces any touch listener already on the view; returning false leaves the touch to
			// be handled normally after the keyboard is hidden.
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Each touch outside a text field also turns off scrolling in
					// VerticalScrollView.
					VerticalScrollView.toggleScroll(false);
					try {
						hideSoftKeyboard(getActivity());
					}catch (Exception e){
						log.e(TAG, "onTouch: ", e);
					}
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup)
		{

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{

				// Recurses through the whole view tree, so every non-EditText descendant gets the
				// listener.
				setupHideSoftKeyboard(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so the keyboard is left alone.
		if(activity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
}
