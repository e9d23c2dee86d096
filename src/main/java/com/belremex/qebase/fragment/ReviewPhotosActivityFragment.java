/*
 * Shows one section of estimate photos as a grid and lets the user take, retake, delete or pick
 * photos from the gallery for it. The section comes from a JSON fragment tag parsed into a
 * ReviewPhotoTag. getData loads the matching image metadata and thumbnails from DataService into a
 * ReviewPhotosGridViewAdapter, and grid taps open a popup menu or go straight to the capture
 * activity. The field selected carries the tapped item from the click handler into takePhoto,
 * deleteAdditionalPhoto and onActivityResult, so it must be set before any of them runs. Photos
 * picked from the gallery are resized, stored as a full image plus a thumbnail, and the grid then
 * reloads.
 */
package com.belremex.qebase.fragment;

import android.Manifest;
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
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.LocalStorageRetakePhotoActivity;
import com.belremex.qebase.activity.ReviewPhotosActivity;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.common.Dimensions;
import com.belremex.sdk.android.common.adapter.VerticalScrollView;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.services.data.DataService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReviewPhotosActivityFragment extends LogSupportAppCompatFragment
{

    private static final String TAG = "ReviewPhotosActivityFra";
    /**
     * Request code for the ACTION_OPEN_DOCUMENT chooser started in takeFromGallery.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 10;
    /**
     * Request code for the ACTION_GET_CONTENT picker; onActivityResult only acts on results
     * carrying this code.
     */
    private static final int PICK_PHOTO_FOR_GALLERY = 1;
    private LinearLayout mLayoutBaseLinearLayout;

    /**
     * Set in onCreateView to ignore unknown JSON properties before it reads the fragment tag.
     */
    private ObjectMapper mapper = new ObjectMapper();
    private GridView gallery;
    private ReviewPhotosGridViewAdapter adapter;
    /**
     * Item targeted by the current user action. The grid click handler or
     * performAddButtonOperation sets it, and the menu, capture, delete and gallery paths read it
     * later.
     */
    private ImageItem selected;

    private DataService dataService;
    /**
     * Set true by onPause and onStop; onStart or onResume clears it and reloads the adapter.
     */
    private boolean stopped;
    /**
     * Changed only when the show_additional_photo_fragment resource equals yes or no (ignoring
     * case); any other value leaves it false.
     */
    private boolean hasToHideAdditional = false;
    /**
     * Counts loaded items whose metadata is not uploaded; getData notifies the host activity when
     * it ends above zero.
     */
    private int mPendingUploadCounter = 0;

    public ReviewPhotosActivityFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_review_photos, container, false);

        mLayoutBaseLinearLayout = view.findViewById(R.id.fragment_review_photos_base_ll);

        // Must run before the visibility check below, which reads hasToHideAdditional.
        getAdditionalFragmentStatus();

        ReviewPhotoTag tag;
        String fragmentType = "";
        try
        {
            // Configured before reading, so extra fields in the tag JSON do not make parsing fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // The fragment tag must be JSON for a ReviewPhotoTag; a parse failure becomes an
            // IllegalArgumentException carrying the raw tag.
            tag = mapper.readValue(this.getTag(), ReviewPhotoTag.class);
            fragmentType = tag.getType().toString();
            log.i("Tag Type: ", "" + tag.getType().toString());
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(this.getTag());
        }

        // Hides the whole section only when the resource said no and this fragment shows
        // ADDITIONAL photos; the grid is still built behind the hidden layout.
        if (hasToHideAdditional && fragmentType.equals("ADDITIONAL"))
        {
            mLayoutBaseLinearLayout.setVisibility(View.GONE);
        }

        try
        {
            // Any failure to get the data service is rethrown as a RuntimeException, so the
            // fragment never builds a grid without one.
            dataService = DataService.getInstance(view.getContext());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(),e);
        }

        // Walks the whole inflated tree so a touch on any non-text view hides the keyboard.
        setupHideSoftKeyboard(view);

        gallery = view.findViewById(R.id.review_photo_view);

        // The final argument is true only for ADDITIONAL tags; only then does the adapter get the
        // add-cell behaviour checked in the click handler.
        adapter = new ReviewPhotosGridViewAdapter(dataService, view.getContext(), R.layout.review_photo_image_view_item,
                getData(tag), tag.getType() == IMAGE_TYPE.ADDITIONAL);

        adapter.setReviewing(true);
        adapter.reload(true);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AnalyticsUtility.postEvent(AnalyticsEventType.REVIEW_PHOTO.getDesc(), AnalyticsEventType.NULL.getDesc());
                // The last cell of a full grid is the add button unless it holds an item
                boolean isAdd = true;
                // A grid of 10 cells is probed at position 9. If getItem(9) throws
                // IndexOutOfBoundsException, no item backs the cell and it stays an add cell. For
                // example, 10 real items make getItem(9) return normally, so isAdd becomes false
                // and the tap selects that photo. For any other count isAdd stays true.
                if(adapter.getCount() == 10)
                {
                    if(position == 9)
                    {
                        try
                        {
                            adapter.getItem(position);
                            isAdd = false;
                        }
                        catch (IndexOutOfBoundsException outEx)
                        {
                            isAdd = true;
                        }
                    }
                }

                // The add menu opens only in the additional section, on the last cell, and when
                // that cell is not a real item. For example, with 4 cells, a tap at position 3
                // opens it.
                if(adapter.isHasAddAdditional() && adapter.getCount() - 1 == position && isAdd)
                {
                    performAddButtonOperation(view);
                }
                else
                {
                    // getItemAtPosition can return null for the add cell, which is why a full
                    // grid's last cell is checked again below.
                    selected = (ImageItem) parent.getItemAtPosition(position);
                    if(adapter.isHasAddAdditional())
                    {
                        // A null item at the last cell of a full grid is still treated as the add
                        // button instead of being dereferenced.
                        if((selected == null) && adapter.getCount() == 10 && position == 9)
                        {
                            performAddButtonOperation(view);
                        }
                        else
                        {
                            previewPhotoAnalytics(true, selected.getTitle());
                            performRetakeImageOperation(view);
                        }
                    }
                    else
                    {
                        previewPhotoAnalytics(false, selected.getTitle());
                        // Sections without the add feature skip the popup and open the capture
                        // screen straight away for the tapped photo.
                        takePhoto(view);
                    }
                }
            }
        });

        gallery.setAdapter(adapter);

        TextView title = view.findViewById(R.id.review_title);
        title.setText(tag.getTitle());

        ImageView icon = view.findViewById(R.id.review_icon);

        icon.setImageDrawable(getDrawable(view.getContext(), tag.getIcon()));
        icon.setColorFilter(ContextCompat.getColor(view.getContext(),R.color.additional_photo));

        return view;
    }

    private void previewPhotoAnalytics(boolean isAdd, String photoTitle)
    {
    }

    /**
     * Builds the popup for an existing additional photo from the shared menu resource. The take
     * option is always removed, and delete is removed for photos uploaded earlier. That leaves
     * retake, pick from gallery, and delete when the photo is not previously uploaded. The
     * listener returns false for items it does not handle.
     */
    private void performRetakeImageOperation(final View v)
    {
        final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_additional_photos_popup, popupMenu.getMenu());
        if (selected.isPreviouslyUploaded())
        {
            popupMenu.getMenu().removeItem(R.id.menu_item_delete_additional_photo);
        }

        // The take option belongs only to the add cell's menu.
        popupMenu.getMenu().removeItem(R.id.menu_item_take_additional_photo);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == R.id.menu_item_retake_additional_photo)
                {
                    additionalRetakeAnalytics();
                    takePhoto(v);
                    return true;
                }
                else if(item.getItemId() == R.id.menu_item_delete_additional_photo)
                {
                    additionalDeleteAnalytics();
                    // deleteAdditionalPhoto returns true at once; the actual removal waits for the
                    // confirmation dialog.
                    return deleteAdditionalPhoto();
                }
                else if(item.getItemId() == R.id.menu_item_pick_additional_photo_from_galery)
                {
                    takeFromGallery(v);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        popupMenu.show();
    }

    private void additionalDeleteAnalytics()
    {
    }

    private void additionalRetakeAnalytics()
    {
    }

    /**
     * Points selected at the adapter's take-photo item, so capture or gallery results go to a new
     * entry instead of an existing one. Delete and retake are removed because there is no photo
     * yet.
     */
    private void performAddButtonOperation(final View v)
    {
        selected = adapter.getTakePhotoItem();
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_additional_photos_popup, popupMenu.getMenu());

        popupMenu.getMenu().removeItem(R.id.menu_item_delete_additional_photo);
        popupMenu.getMenu().removeItem(R.id.menu_item_retake_additional_photo);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == R.id.menu_item_take_additional_photo)
                {
                    takePhoto(v);
                    return true;
                }
                else if(item.getItemId() == R.id.menu_item_pick_additional_photo_from_galery)
                {
                    // Builds the permission list from every permission already granted plus
                    // WRITE_EXTERNAL_STORAGE. The extra permission is added only if absent, so it
                    // never appears twice.
                    ArrayList<String> permissions = Utility.getAllGrantedPermissions(getActivity());
                    if(!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    String [] strArray = new String[permissions.size()];
                    for(int i = 0; i < permissions.size(); i++){
                        strArray[i] = permissions.get(i);
                    }
                    ((ReviewPhotosActivity)getActivity()).permissionsHelper.On(strArray, new OnSuccess()
                    {
                        @Override
                        public void success(boolean success)
                        {
                            if(success)
                            {
                                takeFromGallery(v);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Falls back to the activity's data service if none is set, then shows a yes/no dialog on the
     * UI thread. On yes, it finds the first metadata with the selected id that is not previously
     * uploaded, removes it, and saves the collection. It then drops the item from the adapter and
     * tells the host through iDeleteAdditionalImage. The true return only marks the menu click as
     * handled, not that anything was deleted.
     */
    private boolean deleteAdditionalPhoto()
    {
        if (dataService == null)
        {
            dataService = ((ReviewPhotosActivity) getActivity()).getDataService();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The collection key is read from the data service under
                                // "quick.estimate.image.collection" each time, not cached in the
                                // fragment.
                                ImageCollection imageCollection = dataService.getImageCollection(dataService.getForType(
                                                "quick.estimate.image.collection",
                                                String.class));

                                ImageMetadata imageMetadata = null;
                                for(ImageMetadata image : imageCollection.getImages())
                                {
                                    if(image.getId().equals(selected.getId()))
                                    {
                                        if(!image.isPreviouslyUploaded())
                                        {
                                            imageMetadata = image;
                                            break;
                                        }
                                    }
                                }

                                // Stays null when no metadata matches or only uploaded copies
                                // match; the dialog then closes with nothing changed.
                                if(imageMetadata != null)
                                {
                                    imageCollection.getImages().remove(imageMetadata);
                                    dataService.saveImageCollection(dataService.getForType(
                                                    "quick.estimate.image.collection",
                                            String.class), imageCollection);
                                    // The collection is saved before the grid and host activity
                                    // are updated, so they reflect stored data.
                                    adapter.removeImage(selected);
                                    ((iDeleteAdditionalImage)getActivity()).onDeletedAdditionalImage(true);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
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

    private void getAdditionalFragmentStatus()
    {
        // getString needs the fragment attached, which holds when this is called from
        // onCreateView.
        final String hasToShowAdditionalFragment = getString(R.string.show_additional_photo_fragment);

        if(hasToShowAdditionalFragment.equalsIgnoreCase(getString(R.string.text_yes)))
        {
            hasToHideAdditional = false;
        }
        else if(hasToShowAdditionalFragment.equalsIgnoreCase(getString(R.string.text_no)))
        {
            hasToHideAdditional = true;
        }
    }

    /**
     * Publishes selected as AppState.imageItemContext, then asks the local storage photo service
     * for the current estimate and collection. It returns the captured photo whose id matches
     * selected ignoring case, or null when none matches.
     */
    private CapturedPhotoInfo getCapturedPhotoInfo()
    {
        // takePhoto reads AppState.imageItemContext right after this call, so this assignment must
        // come first.
        AppState.imageItemContext = selected;

        QELocalStorageCapturedPhotoService photoService = null;
        try
        {
            photoService = QELocalStorageCapturedPhotoService.getInstance(getActivity(),
                    dataService.getForType("quick.estimate.estimate", String.class),
                    dataService.getForType("quick.estimate.image.collection", String.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        for (CapturedPhotoInfo photo : photoService.getAllCapturedPhotoInfos())
        {
            if (photo.getId().equalsIgnoreCase(selected.getId()))
            {
                return photo;
            }
        }

        return null;
    }

    /**
     * Marks the adapter for reloading before leaving, so the grid refreshes when the capture
     * screen returns. INTENT_DATA is attached only when a stored capture matches the item, and
     * fragment_type only for ADDITIONAL items.
     */
    private void takePhoto(View view)
    {
        CapturedPhotoInfo photoToSend = getCapturedPhotoInfo();
        adapter.setNeedsReloading(true);

        Intent intent = new Intent(view.getContext(), LocalStorageRetakePhotoActivity.class);

        if (photoToSend != null)
        {
            intent.putExtra("INTENT_DATA", photoToSend);
        }

        // Reads the item through AppState, which getCapturedPhotoInfo has just set to selected.
        if(AppState.imageItemContext.getType() == IMAGE_TYPE.ADDITIONAL)
        {
            intent.putExtra("fragment_type", "ADDITIONAL");
        }

        startActivity(intent);
    }

    /**
     * Chooses the picker by platform level: a chooser over ACTION_OPEN_DOCUMENT on one side of
     * KITKAT, ACTION_GET_CONTENT on the other, each with its own request code.
     */
    private void takeFromGallery(View view)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent,"Select Picture"), GALLERY_KITKAT_INTENT_CALLED);
        }
        else
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, PICK_PHOTO_FOR_GALLERY);
        }
    }

    /**
     * Handles only successful PICK_PHOTO_FOR_GALLERY results. It resolves a file path and checks
     * the extension when the path came from MediaStore. It finds or creates the metadata, builds
     * full and thumbnail JPEGs, saves all three, reloads the grid, and reports a pending upload.
     * Any exception in these steps is logged and shown as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (requestCode == PICK_PHOTO_FOR_GALLERY && resultCode == Activity.RESULT_OK)
        {
            if (imageReturnedIntent == null)
            {
                Toast.makeText(getActivity(), "No image selected!", Toast.LENGTH_LONG).show();
                return;
            }

            try
            {
                Uri imageUri = imageReturnedIntent.getData();
                // Asks the content resolver for the MediaStore DATA column. foundFilenameColumn
                // turns true only when that column exists and holds a non-null value.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().
                        query(imageUri, filePathColumn, null, null, null);
                boolean foundFilenameColumn = false;
                String filename = null;
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex != -1)
                        {
                            filename = cursor.getString(columnIndex);
                            foundFilenameColumn = filename != null;
                        }
                    }
                    cursor.close();
                }

                // Falls back to the URI's own path. The extension check below is then skipped
                // because foundFilenameColumn stays false.
                if (filename == null)
                {
                    filename = imageUri.getPath();
                }

                if (filename == null)
                {
                    Toast.makeText(getActivity(), "Unable to retrieve image path for "
                            + selected.getTitle() + "!", Toast.LENGTH_LONG).show();
                    return;
                }

                File file = new File(filename);

                if (foundFilenameColumn)
                {
                    String filenameLowercase = file.getName().toLowerCase();
                    boolean supportedExtension = false;
                    // Extensions are compared with the lowercased file name, so an entry matches
                    // only if it ends the name in lowercase form.
                    String[] extensions = Dimensions.getSupportedGalleryImageTypes();
                    for (String extension : extensions)
                    {
                        if (filenameLowercase.endsWith(extension))
                        {
                            supportedExtension = true;
                            break;
                        }
                    }
                    if (!supportedExtension)
                    {
                        Toast.makeText(getActivity(), "Unsupported image type: " + file.getName() + "!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                ImageMetadata imageMetadata = null;
                // An existing item must already have metadata with its id, or the pick is refused
                // with a toast. A new item from the add cell gets fresh ADDITIONAL metadata built
                // from its title and order.
                if(!selected.isAddNewImage())
                {
                    DataService dataService = this.dataService;

                    ImageCollection collection = dataService.getImageCollection(dataService.getForType(
                                    "quick.estimate.image.collection",
                            String.class));

                    for (ImageMetadata element : collection.getImages())
                    {
                        if (selected.getId().equals(element.getId()))
                        {
                            imageMetadata = element;
                            break;
                        }
                    }

                    if (imageMetadata == null)
                    {
                        Toast.makeText(getActivity(), "Metadata not found for image " +
                                selected.getTitle() + "!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else
                {
                    imageMetadata = new ImageMetadata();
                    imageMetadata.setAngle("");
                    imageMetadata.setDescription(selected.getTitle());
                    // Fixed coordinate strings; no location is read from the picked image here.
                    imageMetadata.setLatitude("00.00");
                    imageMetadata.setLongitude("00.00");
                    imageMetadata.setName(selected.getTitle());
                    imageMetadata.setOrder(selected.getOrder());
                    imageMetadata.setCollectionId(
                            dataService.getForType("quick.estimate.image.collection",
                            String.class));
                    imageMetadata.setType(IMAGE_TYPE.ADDITIONAL);
                }

                // Decodes and scales the picked URI through QEImageHelper with the limits passed
                // here. ThumbnailUtils then center-crops that bitmap to 100x100 for the thumbnail.
                Bitmap bitmap = QEImageHelper.resize(640000L, getActivity(), imageUri, 800, 800, true);

                Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

                ImageData fullImage = new ImageData();
                ImageThumbnail thumbnail = new ImageThumbnail();

                // Both bitmaps are compressed to JPEG byte arrays with the values 80 and 40 passed
                // to compressAsJPEG.
                fullImage.setFullImage(QEImageHelper.compressAsJPEG(bitmap, 80).toByteArray());
                thumbnail.setThumbnail(QEImageHelper.compressAsJPEG(thumbnailBitmap, 40).toByteArray());

                // A new item takes the metadata id and is registered with the grid element
                // manager, which links it to this adapter. onDestroy unregisters the adapter.
                if (selected.isAddNewImage())
                {
                    selected.setId(imageMetadata.getId());
                    ReviewPhotosGridElementManager.register(selected, adapter);
                }

                selected.updateBitmap(thumbnail.getThumbnail());

                // Copies the item's lastModified after updateBitmap, so the saved metadata gets
                // whatever value the item holds at this point.
                imageMetadata.setLastModified(selected.getLastModified());

                // The full image and thumbnail share the metadata id; getData later looks up
                // thumbnails by that id.
                fullImage.setId(imageMetadata.getId());
                thumbnail.setId(imageMetadata.getId());

                DataService dataService = this.dataService;

                dataService.saveImage(dataService.getForType("quick.estimate.image.collection",
                        String.class), imageMetadata, fullImage, thumbnail);

                // Reloads the grid, then tells the host, which must implement iPhotoPendingUpload,
                // that a photo awaits upload.
                adapter.reload(true);

                ((iPhotoPendingUpload) getActivity()).onPhotoFoundPendingUpload(true);
            }
            catch (Exception e)
            {
                // Any failure in resolving, resizing or saving lands here: it is logged with its
                // class name and message, and the user sees a toast.
                String message = e.getClass().getSimpleName() + ": " + e.getMessage();
                this.log.e("PICK_PHOTO_FOR_GALLERY", message, e);
                Toast.makeText(getActivity(), "Unable to save the picked image!", Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every result, including cancelled picks and other request codes, forcing the
        // activity back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The reload is posted to a Handler, so it runs after the current message finishes. Traced: a
     * pause alone sets stopped and this posts one reload. A full stop makes onStart reload and
     * clear stopped first, so this adds no second reload.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (stopped)
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    stopped = false;
                    adapter.reload();
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        // Flagged before super so the next onResume knows to reload.
        stopped = true;
        super.onPause();
    }

    @Override
    public void onStart()
    {
        if (stopped)
        {
            stopped = false;
            adapter.reload();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Flagged so onStart reloads the grid if the fragment comes back.
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the register calls made when new gallery items are saved, so the manager
        // drops this adapter.
        ReviewPhotosGridElementManager.unregister(adapter);
        super.onDestroy();
    }

    /**
     * Falls back to the activity's data service, then reads the image collection. If that read
     * fails, collection stays null. The loop then throws, and the outer catch logs it and ends the
     * whole task with finishAffinity. It builds one ImageItem per stored thumbnail whose type
     * matches the tag.
     */
    private ArrayList<ImageItem> getData(ReviewPhotoTag tag)
    {
        if (dataService == null)
        {
            dataService = ((ReviewPhotosActivity) getActivity()).getDataService();
        }
        ImageCollection collection = null;

        try
        {
            collection = dataService.getImageCollection(dataService.getForType(
                            "quick.estimate.image.collection",
                    String.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ArrayList<ImageItem> imageItems = new ArrayList<>();

        try
        {
            for (ImageMetadata metadata : collection.getImages())
            {
                // VIN metadata is relabelled INFORMATION in memory before the type match, so VIN
                // images appear in the INFORMATION section; the change is not saved here.
                if(metadata.getType().equals(IMAGE_TYPE.VIN))
                {
                    metadata.setType(IMAGE_TYPE.INFORMATION);
                }
                if (metadata.getType() == tag.getType())
                {
                    try
                    {
                        ImageThumbnail thumbnail = dataService.getImageThumbnail(metadata.getId());
                        // Metadata without a stored thumbnail produces no grid item.
                        if (thumbnail != null)
                        {
                            ImageItem item = new ImageItem();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes the thumbnail as a mutable bitmap.
                            options.inMutable = true;

                            item.setImage(BitmapFactory.decodeByteArray(thumbnail.getThumbnail(), 0, thumbnail.getThumbnail().length, options));
                            item.setTitle(metadata.getDescription());
                            item.setSubtitle(metadata.getAngle());
                            item.setId(metadata.getId());
                            item.setOrder(metadata.getOrder());
                            item.setLastModified(metadata.getLastModified());
                            item.setLastUploaded(metadata.getLastUploaded());
                            item.setType(metadata.getType());

                            if (!metadata.isUploaded())
                            {
                                mPendingUploadCounter++;
                            }

                            imageItems.add(item);
                        }
                    }
                    catch (Throwable e)
                    {
                        String message = e.getClass().getSimpleName() + ": " + e.getMessage();
                        log.e("ReviewPhotosActivity", message, e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.e(TAG, "getData: ", e);
            getActivity().finishAffinity();
        }

        // One notification covers all loaded items that are not uploaded, however many there are.
        if(mPendingUploadCounter > 0)
        {
            ((iPhotoPendingUpload) getActivity()).onPhotoFoundPendingUpload(true);
        }

        return imageItems;
    }

    /**
     * Resolves the tag's icon name to a drawable id in this app's package. getIdentifier returns 0
     * for an unknown name, and getDrawable then throws Resources.NotFoundException.
     */
    private Drawable getDrawable(Context context, String drawableName)
    {
        Resources resources = context.getResources();
        return resources
                .getDrawable(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
    }

    public void setupHideSoftKeyboard(View view)
    {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText))
        {
            // The listener returns false so the touch still reaches the view. It also calls
            // VerticalScrollView.toggleScroll(false) on every touch before hiding the keyboard.
            view.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {

                    VerticalScrollView.toggleScroll(false);
                    try
                    {
                        hideSoftKeyboard(getActivity());
                    }
                    catch (Exception e)
                    {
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
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideSoftKeyboard(innerView);
            }
        }
    }

    /**
     * Returns early without an activity or a focused view, because the window token used to hide
     * the keyboard comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        if (activity == null) return;
        if (activity.getCurrentFocus() == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
