/*
 * Shows a grid of extra photos kept in one image collection and lets the user add a photo with the
 * camera or from the gallery, retake one, or delete one. onCreate resolves the collection key, and
 * onCreateView gets the data service, builds grid items from the stored thumbnails through
 * getData, and routes grid clicks either to the add menu or to the per-photo menu. The selected
 * field is shared state: a grid click sets it, and the delete dialog, takePhoto and
 * onActivityResult read it later, so each menu action works on the item that opened the menu.
 * Camera captures go to QvLsRetakePhotoLandscapeActivity with a CapturedPhotoInfo extra. Gallery
 * picks come back through onActivityResult and are saved here as a resized image plus a thumbnail,
 * and onResume reloads the adapter.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.sdk.android.common.Dimensions;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.adapter.AdditionalPhotosGridViewAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;

public class AdditionalInformationFragment extends LogSupportAppCompatFragment {
    /**
     * Order given to every retaken photo in copySelectedToCapturedPhotoInfo, in place of the
     * photo's own order; new photos get the collection's next order instead.
     */
    private static int ADDITIONAL_IMAGE_ORDER = 99999;

    /**
     * Request codes for the two gallery intents in takeFromGallery; onActivityResult only acts on
     * PICK_PHOTO_FOR_GALLERY with RESULT_OK.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 10;
    private static final int PICK_PHOTO_FOR_GALLERY = 1;
    public static final String TAG = "AddtnInfoFrag";

    private AdditionalPhotosGridViewAdapter adapter;
    private String imageCollectionKey;
    private Context context;
    private DataService dataService;
    private EditText commentsEditText;
    /**
     * Item the open menu acts on. A photo click sets it to that photo and the add cell sets it to
     * the adapter's take-photo item; it is read again after the dialog, camera or gallery returns.
     */
    private ImageItem selected;
    private ArrayList<ImageItem> imageDataSet;
    private GridView gallery;
    private ObjectMapper mapper = new ObjectMapper();

    public static AdditionalInformationFragment newInstance() {
        Bundle args = new Bundle();

        AdditionalInformationFragment fragment = new AdditionalInformationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Resolved here because onCreateView, through getData, already needs the key to load or
        // create the collection.
        imageCollectionKey = QuickValPhotoCaptureConfigurator.getAdditionalKey(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter exists by now because onCreateView runs before onResume. takePhoto and the
        // gallery save set the adapter's needs-reloading flag beforehand, so this call is what
        // brings their changes into the grid.
        adapter.reload();
    }

    /**
     * Comments are enabled only when the collection exists and holds at least one image; a missing
     * collection, a null image list or an empty one all disable them.
     */
    private void updateCommentsEnabledState() {
        if (!dataService.imageCollectionExists(imageCollectionKey)
                || dataService.getImageCollection(imageCollectionKey).getImages() == null
                || dataService.getImageCollection(imageCollectionKey).getImages().size() <= 0) {
            disableComments();
        } else {
            enableComments();
        }
    }

    private void disableComments() {
        commentsEditText.setEnabled(false);
        // The hint tells the user why the field is disabled: at least one photo is needed.
        commentsEditText.setHint(getResources().getString(R.string.comments_need_one_photo_hint));
    }

    private void enableComments() {
        commentsEditText.setEnabled(true);
        commentsEditText.setHint(getResources().getString(R.string.condition_pc_comment_hint));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_additional_information, container, false);

        // A failure is only logged and dataService stays null; getData then returns null and the
        // adapter is built with that null list.
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception ex) {
            Log.e(TAG, "onCreateView: Error initializing data services.", ex);
        }

        gallery = (GridView) view.findViewById(R.id.additional_photo_grid);
        imageDataSet = getData();

        adapter = new AdditionalPhotosGridViewAdapter(dataService, getContext(), R.layout.view_additional_photo_item, imageDataSet, true);
        gallery.setAdapter(adapter);
        // The add cell is normally the last one. With 10 cells, position 9 is probed with getItem:
        // if no IndexOutOfBoundsException is thrown, the cell holds a photo and must not act as
        // the add button. Example: 4 cells, click on 3 opens the add menu and click on 1 opens the
        // photo menu; 10 cells, click on 9 opens the add menu only if getItem throws or the item
        // there is null.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                boolean hasItem = false;
                if(adapter.getCount() == 10 && position == 9) {
                    try {
                        adapter.getItem(position);
                        hasItem = true;
                    } catch(IndexOutOfBoundsException out){
                        // No item at this position; it acts as the add button
                    }
                }

                if (adapter.getCount() - 1 == position && !hasItem) {
                    performAddButtonOperation(v);
                } else {
                    selected = (ImageItem) parent.getItemAtPosition(position);
                    // The tenth cell still falls back to the add menu when the adapter reports no
                    // item there.
                    if(selected == null && adapter.getCount() == 10 && position == 9) {
                        performAddButtonOperation(v);
                    } else {
                        performRetakeImageOperation(v);
                    }
                }
            }
        });

        view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the activity is finished; the analytics event is posted afterwards.
                saveCommentsAndFinish();
                AnalyticsUtility.postEvent("AdditionalPhotos_" + AnalyticsEventType.SAVE, AnalyticsEventType.NULL.getDesc());
            }
        });

        return view;
    }

    /**
     * Ends the screen by finishing the hosting activity; nothing is written to the data service
     * here.
     */
    private void saveCommentsAndFinish(){
        getActivity().finish();
    }

    /**
     * Stores the comment text against this fragment's collection key through QvDataUtil.
     */
    private void saveComment(String comments) {
        QvDataUtil.saveCommentForCollection(dataService, imageCollectionKey, comments);
    }

    /**
     * Reads back the comment stored for this fragment's collection key.
     */
    private String retrieveCommentFromDb() {
        return QvDataUtil.getCommentForCollection(dataService, imageCollectionKey);
    }

    /**
     * Builds the grid items from the stored thumbnails of the additional image collection.
     */
    private ArrayList<ImageItem> getData() {
        // Returns null rather than an empty list when the data service could not be created.
        if (null == dataService) return null;

        final ArrayList<ImageItem> imageItems = new ArrayList<>();

        // An empty collection is created and saved on first use, so the loop below and later
        // lookups by key find a collection with a non-null image list.
        if (!dataService.imageCollectionExists(imageCollectionKey)) {
            ImageCollection imageCollection = new ImageCollection();
            imageCollection.setImages(new ArrayList<ImageMetadata>());
            dataService.saveImageCollection(imageCollectionKey, imageCollection);
        }

        for (ImageMetadata imageMetadata : dataService.getImageCollection(imageCollectionKey).getImages()) {
            String filename = imageMetadata.getName();

            try {
                ImageThumbnail imageThumbnail = dataService.getImageThumbnail(imageMetadata.getId());

                // Images without a stored thumbnail are skipped, so the grid can hold fewer items
                // than the collection.
                if (null != imageThumbnail) {
                    ImageItem item = new ImageItem();
                    //decode the byte array to a bitmap;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A mutable bitmap is requested from the decoder.
                    options.inMutable = true;

                    // The grid item copies the metadata's description as its title and the angle
                    // as its subtitle, along with id, order, type and timestamps.
                    item.setImage(BitmapFactory.decodeByteArray(imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, options));
                    item.setTitle(imageMetadata.getDescription());
                    item.setSubtitle(imageMetadata.getAngle());
                    item.setId(imageMetadata.getId());
                    item.setOrder(imageMetadata.getOrder());
                    item.setLastUploaded(imageMetadata.getLastUploaded());
                    item.setLastModified(imageMetadata.getLastModified());
                    item.setType(imageMetadata.getType());
                    imageItems.add(item);
                }
            } catch (Throwable ex) {
                // Any failure on one image shows an error popup and the loop goes on with the next
                // image.
                MessageHelper.showPopupError(getActivity(), ex);
            }
        }
        return imageItems;
    }

    private void performAddButtonOperation(final View v) {
        // onActivityResult branches on selected.isAddNewImage(), so this item makes a later
        // gallery pick count as a new photo with the take-photo item's order.
        selected = adapter.getTakePhotoItem();

        PopupMenu menu = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_additional_photos_qv_popup, menu.getMenu());

        // There is no photo behind the add cell yet, so only the take-photo and gallery entries
        // stay in the menu.
        menu.getMenu().removeItem(R.id.menu_item_delete_additional_photo_qv);
        menu.getMenu().removeItem(R.id.menu_item_retake_additional_photo_qv);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_item_take_additional_photo_qv) {
                    takePhoto(v, false);
                    return true;
                } else if (id == R.id.menu_item_pick_additional_photo_from_galery_qv) {
                    takeFromGallery(v);
                    return true;
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * Shows a yes/no dialog on the UI thread and returns true at once, before the user answers, so
     * the menu click is reported as handled. On yes, the collection's metadata whose id equals
     * selected's id is removed, the collection is saved again and the item is dropped from the
     * adapter; if no id matches, nothing changes. On no, nothing happens.
     */
    private boolean deleteAdditionalPhoto() {
        getActivity().runOnUiThread(() -> {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ImageCollection imageCollection = dataService.getImageCollection(imageCollectionKey);
                            ImageMetadata metadata = null;
                            for (ImageMetadata current : imageCollection.getImages()) {
                                if (current.getId().equals(selected.getId())) {
                                    metadata = current;
                                    break;
                                }
                            }

                            if (null != metadata) {
                                imageCollection.getImages().remove(metadata);
                                dataService.saveImageCollection(imageCollectionKey, imageCollection);
                                adapter.removeImage(selected);
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.delete_dialog_message_qv))
                    .setTitle(getString(R.string.delete_dialog_title_qv)).setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.text_no), dialogClickListener).show();
        });

        return true;
    }

    private void takePhoto(View v, boolean isSelectedChange) {
        // The collection key and the reload flag are set before launching, so the capture screen
        // knows which collection to use and onResume refreshes the grid when the user comes back.
        RunTimeVariableProvider.setImageCollectionKey(imageCollectionKey);
        adapter.setNeedsReloading(true);

        Intent intent = new Intent(v.getContext(), QvLsRetakePhotoLandscapeActivity.class);

        CapturedPhotoInfo data = null;
        if (isSelectedChange) {
            // A retake carries the selected photo's id and title; otherwise a new entry is built
            // from the collection's next order. Example: next order 2 gives the description and
            // angle "<condition photo string> 3" through getCondTitleStr.
            data = copySelectedToCapturedPhotoInfo();
        } else {
            data = new CapturedPhotoInfo();
            data.setOrder(QvDataUtil.getNextOrderForCollection(dataService, imageCollectionKey));
            data.setDescription(getCondTitleStr(QvDataUtil.getNextOrderForCollection(dataService, imageCollectionKey)));
            data.setAngle(getCondTitleStr((QvDataUtil.getNextOrderForCollection(dataService, imageCollectionKey))));
        }

        intent.putExtra("INTENT_DATA", data);
        // The capture activity reads these two extras by these keys.
        intent.putExtra("fragment_type", "ADDITIONAL");

        startActivity(intent);
    }

    /**
     * Builds the capture data for a retake: the photo's title becomes both angle and name, the
     * type is QV_ADDITIONAL and the order is always ADDITIONAL_IMAGE_ORDER.
     */
    private CapturedPhotoInfo copySelectedToCapturedPhotoInfo() {
        CapturedPhotoInfo data = new CapturedPhotoInfo();
        data.setId(selected.getId());
        data.setAngle(selected.getTitle());
        data.setType(IMAGE_TYPE.QV_ADDITIONAL);
        data.setOrder(ADDITIONAL_IMAGE_ORDER);
        data.setName(selected.getTitle());

        return data;
    }

    private void takeFromGallery(View v) {
       // Below API 19 an ACTION_OPEN_DOCUMENT chooser with request code
       // GALLERY_KITKAT_INTENT_CALLED is used; otherwise ACTION_GET_CONTENT with
       // PICK_PHOTO_FOR_GALLERY.
       if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_KITKAT_INTENT_CALLED);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(intent, PICK_PHOTO_FOR_GALLERY);
        }
    }

    /**
     * Handles a gallery pick: resolves a file path, checks its extension, finds or builds metadata
     * for selected, then saves a resized image and a thumbnail under that metadata. Other request
     * codes and cancelled results are passed only to super. Any exception in the steps is logged
     * and shown as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_PHOTO_FOR_GALLERY && resultCode == AppCompatActivity.RESULT_OK) {

            if (null == data) {
                Toast.makeText(getActivity(), "No image selected!", Toast.LENGTH_LONG).show();
                return;
            }

            try {

                Uri uri = data.getData();
                String path = null;
                boolean isUri = false;

                // Get path from uri
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The path is first read from the MediaStore DATA column; isUri is true only when
                // that column gave a non-null path.
                Cursor resolverCursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                if (null != resolverCursor) {
                    if (resolverCursor.moveToFirst()) {
                        int columnIndex = resolverCursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex != -1) {
                            path = resolverCursor.getString(columnIndex);
                            isUri = (path != null);
                        }
                    }

                    resolverCursor.close();
                }

                // With no column path, the uri's own path is used, and the extension check below
                // is skipped for it.
                if (null == path) {
                    // Use uri's path as fallback behavior
                    path = uri.getPath();
                }

                if (null == path) {
                    Toast.makeText(getActivity(), "Unable to retrieve image path for " + selected.getTitle() + "!", Toast.LENGTH_LONG).show();
                    return;
                }

                File imageFile = new File(path);

                if (isUri) {
                    boolean isSupported = false;
                    // The file name is lower-cased and must end with one of the gallery image
                    // types from Dimensions, or the pick is refused.
                    String fileName = imageFile.getName().toLowerCase();
                    String[] supportedImageTypes = Dimensions.getSupportedGalleryImageTypes();
                    for (String currentType : supportedImageTypes) {
                        if (fileName.endsWith(currentType)) {
                            isSupported = true;
                            break;
                        }
                    }

                    if (!isSupported) {
                        Toast.makeText(getActivity(), "Unsupported image type: " + imageFile.getName() + "!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                ImageMetadata imageMetadata = null;
                // A photo item must already have metadata with the same id in the collection, so
                // the pick replaces that photo's image. The add item instead gets new
                // QV_ADDITIONAL metadata whose angle, description and name come from
                // getCondTitleStr with the item's order, with latitude and longitude set to
                // "00.00".
                if (!selected.isAddNewImage()) {
                    for (ImageMetadata metadata : dataService.getImageCollection(imageCollectionKey).getImages()) {
                        if (selected.getId().equals(metadata.getId())) {
                            imageMetadata = metadata;
                            break;
                        }
                    }

                    if (null == imageMetadata) {
                        Toast.makeText(getActivity(), "Metadata not found for image " + selected.getTitle() + "!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    imageMetadata = new ImageMetadata();
                    imageMetadata.setAngle(getCondTitleStr(selected.getOrder()));
                    imageMetadata.setDescription(getCondTitleStr(selected.getOrder()));
                    imageMetadata.setLatitude("00.00");
                    imageMetadata.setLongitude("00.00");
                    imageMetadata.setName(getCondTitleStr(selected.getOrder()));
                    imageMetadata.setOrder(selected.getOrder());
                    imageMetadata.setCollectionId(imageCollectionKey);
                    imageMetadata.setType(IMAGE_TYPE.QV_ADDITIONAL);
                }

                // The image is read from the uri through QEImageHelper.resize with an 800 by 800
                // bound, and a 100 by 100 thumbnail is cut from the result.
                Bitmap resized = QEImageHelper.resize(640000L, getActivity(), uri, 800, 800, true);
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(resized, 100, 100);

                // Save the image and thumbnail to the database
                ImageData imageData = new ImageData();
                ImageThumbnail thumbnailData = new ImageThumbnail();

                // The full image is stored as JPEG at quality 80 and the thumbnail as JPEG at
                // quality 40.
                imageData.setFullImage(QEImageHelper.compressAsJPEG(resized, 80).toByteArray());
                thumbnailData.setThumbnail(QEImageHelper.compressAsJPEG(thumbnail, 40).toByteArray());

                imageMetadata.setLastModified(System.currentTimeMillis());
                // Image data and thumbnail take the metadata's id, so getData can later find the
                // thumbnail by metadata id.
                imageData.setId(imageMetadata.getId());
                thumbnailData.setId(imageMetadata.getId());

                dataService.saveImage(imageCollectionKey, imageMetadata, imageData, thumbnailData);
                // The grid is not refreshed here; the flag lets the next onResume reload pick up
                // the new image.
                adapter.setNeedsReloading(true);

            } catch (Exception ex) {
                log.e("PICK_PHOTO_FOR_GALLERY", ex.getClass().getSimpleName() + ": " + ex.getMessage(), ex);
                Toast.makeText(getActivity(), "Unable to save the picked image!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a zero-based order as one-based: order 0 gives "<condition photo string> 1".
     */
    protected String getCondTitleStr(int order) {
        return getString(R.string.meta_additional_photo_condition_photo)  + " " + (order + 1);
    }

    /**
     * Menu for an existing photo: retake, delete or replace from the gallery. The take-photo entry
     * is removed. A gallery pick from here replaces the selected photo, because selected is not
     * the add item.
     */
    private void performRetakeImageOperation(final View v) {
        PopupMenu menu = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_additional_photos_qv_popup, menu.getMenu());
        menu.getMenu().removeItem(R.id.menu_item_take_additional_photo_qv);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_item_retake_additional_photo_qv) {
                    takePhoto(v, true);
                    return true;
                } else if (item.getItemId() == R.id.menu_item_delete_additional_photo_qv) {
                    return deleteAdditionalPhoto();
                } else if (item.getItemId() == R.id.menu_item_pick_additional_photo_from_galery_qv) {
                    takeFromGallery(v);
                    return true;
                }
                return false;
            }
        });
        menu.show();
    }
}
