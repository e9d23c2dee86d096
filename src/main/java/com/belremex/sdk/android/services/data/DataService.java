package com.belremex.sdk.android.services.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;
import com.belremex.sdk.android.services.persistence.impl.LevelDBPersistenceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Service that provides local data storage.
 */
public class DataService {

    //region Fields

    private static DataService instance;
    private static Object lock = new Object();

    /**
     * Single key-value store shared by every record kind here: collections and call histories are
     * keyed by the caller's name, image data and thumbnails by id plus type suffix.
     */
    private KeyValuePersistenceService service;

    //endregion

    //region Instance Methods

    /**
     * Initializes the data service.
     *
     * @param context        The current application context.
     * @param dbName         The name of the local data storage.
     * @param dbPassPhrase   The passphrase for the local data storage (currently unused).
     * @throws Exception
     */
    private void init(
            Context context,
            String dbName,
            String dbPassPhrase) throws Exception {
        service = LevelDBPersistenceService.getInstance(context, dbName);
    }

    //endregion

    //region Public Methods

    /**
     * Get or initialize the data service singleton.
     *
     * @param context The current application context.
     * @return The data service.
     * @throws Exception
     */
    public static DataService getInstance(Context context) throws Exception {
        // Name and passphrase come from string resources, so every caller of this overload gets
        // the same store.
        return getInstance(
                context,
                context.getString(R.string.config_local_storage_db_name),
                context.getString(R.string.config_local_storage_db_passphrase));
    }

    /**
     * Get or initialize the data service singleton.
     *
     * @param context        The current application context.
     * @param dbName         The name of the local data storage.
     * @param dbPassPhrase   The passphrase for the local data storage (currently unused).
     * @return The data service.
     * @throws Exception
     */
    public static DataService getInstance(
            Context context,
            String dbName,
            String dbPassPhrase) throws Exception {

        // Creation happens under the lock, so concurrent first calls build only one instance. Only
        // the first call's context, name and passphrase are used; later calls return the existing
        // instance and ignore their arguments.
        synchronized (lock) {
            if (instance == null) {
                instance = new DataService();
                instance.init(context, dbName, dbPassPhrase);
            }
            return instance;
        }
    }

    //endregion

    public void saveImage(String filename, ImageMetadata metadata, ImageData data, ImageThumbnail thumbnail) {

        // Keeps at most one entry per order value in the collection stored under filename, then
        // writes the data and thumbnail under the id of whichever metadata ends up stored.
        ImageCollection collection = null;
        // A collection is read only when the key exists; if it is absent or the read yields null,
        // a new empty one is started below.
        if (service.exists(filename)) {
            collection = getImageCollection(filename);
        }

        if (collection != null) {

            ImageMetadata existingImage = null;
            // Entries are matched by order alone; the first match wins.
            for (ImageMetadata image : collection.getImages()) {
                if (image.getOrder() == metadata.getOrder()) {
                    existingImage = image;
                    break;
                }
            }

            if (existingImage != null) {

                // True only when the stored entry was previously uploaded and the incoming one was
                // not. Then the stored entry is kept, so its id, and with it the data and
                // thumbnail keys, is reused.
                boolean updatingUploadedImage = (!metadata.isPreviouslyUploaded() && existingImage.isPreviouslyUploaded());

                // If an already uploaded image is being replaced, keep the existing entry (and its id),
                // carrying over the new modification time and upload timestamps.
                if (updatingUploadedImage) {

                    existingImage.setLastModified(metadata.getLastModified());

                    if (existingImage.getUploadTimeStamps() != null) {
                        if (metadata.getUploadTimeStamps() != null) {
                            existingImage.getUploadTimeStamps().addAll(metadata.getUploadTimeStamps());
                        }
                    } else {
                        existingImage.setUploadTimeStamps(metadata.getUploadTimeStamps());
                    }

                    collection.getImages().remove(existingImage);
                    // The stored object is re-added below instead of the incoming one.
                    metadata = existingImage;
                } else {
                    // Any other match is dropped and the incoming metadata takes its place with
                    // its own id.
                    collection.getImages().remove(existingImage);
                }
            }

        } else {
            // Otherwise initialize a new image collection.
            collection = new ImageCollection();
            collection.setImages(new ArrayList<ImageMetadata>());
        }

        // Associate the image data and thumbnail with the metadata id.
        data.setId(metadata.getId());
        // Ids are set after any swap above, so they follow the metadata actually stored.
        thumbnail.setId(metadata.getId());
        
        // Add the new image to the collection and save the results to storage.
        collection.getImages().add(metadata);

        // Keeps the stored list in the elements' natural order after each insert.
        Collections.sort(collection.getImages());

        // Collection is written before the data and thumbnail; each goes under its own key in the
        // same store.
        saveImageCollection(filename, collection);
        saveImageData(data);
        saveImageThumbnail(thumbnail);
    }


    /**
     * Appends without looking for an existing entry, so saving the same item twice stores it
     * twice.
     */
    public void saveVideo(String filename, VideoItem metadata) {

        VideoCollection collection = null;
        if (service.exists(filename)) {
            collection = getVideoCollection(filename);
        }

        if (collection == null)
        {
            collection = new VideoCollection();
            collection.setVideos(new ArrayList<VideoItem>());
        }

        collection.getVideos().add(metadata);
        saveVideoCollection(filename, collection);
    }

    public void saveImageCollection(String filename, ImageCollection collection) {
        service.save(filename, collection);
    }

    public void saveVideoCollection(String filename, VideoCollection collection) {
        service.save(filename, collection);
    }

    public ImageCollection getImageCollection(String filename) {
        return service.find(filename, ImageCollection.class);
    }

    public VideoCollection getVideoCollection(String filename) {
        return service.find(filename, VideoCollection.class);
    }

    /**
     * Checks only that the key is present, whatever kind of record it holds; imageCollectionExists
     * and videoCallHistoryExists behave the same.
     */
    public boolean  videoCollectionExists(String filename) {
        return service.exists(filename);
    }

    public void saveVideoCallHistory(String filePath, VideoCallHistory history) {
        service.save(filePath, history);
    }

    public VideoCallHistory getVideoCallHistory(String filePath) {
        return service.find(filePath, VideoCallHistory.class);
    }

    public boolean videoCallHistoryExists(String filePath) {
        return service.exists(filePath);
    }

    public ImageData getImageData(String id) {
        return getForType(id, ImageData.class);
    }

    public void saveImageData(ImageData data) {
        saveForType(data.getId(), data);
    }

    public ImageThumbnail getImageThumbnail(String id) {
        return getForType(id, ImageThumbnail.class);
    }

    /**
     * Builds a mini-size frame from the file on every call and stores nothing. The platform
     * returns null when the video can't be decoded.
     */
    public Bitmap getVideoThumbnail(String videoFilePath) {
        return ThumbnailUtils.createVideoThumbnail(
                videoFilePath,
                MediaStore.Images.Thumbnails.MINI_KIND);
    };

    public void saveImageThumbnail(ImageThumbnail thumbnail) {
        saveForType(thumbnail.getId(), thumbnail);
    }

    public void saveForType(String id, Serializable value) {
        // Key is the id plus the value's runtime simple class name, e.g. id "a1" gives
        // "a1.ImageData" and "a1.ImageThumbnail", so one id holds both. A null id throws
        // NullPointerException.
        String key = id.toString() + "." + value.getClass().getSimpleName();
        service.save(key, value);
    }

    public <T extends Serializable> T getForType(String id, Class<T> clazz) {
        // Must build the same key as saveForType; a value saved as a subclass is keyed by the
        // subclass name and won't be found through its parent class.
        String key = id.toString() + "." + clazz.getSimpleName();
        return service.find(key, clazz);
    }

    public boolean imageCollectionExists(String filename) {
        return service.exists(filename);
    }

    public KeyValuePersistenceService getPersistenceService()
    {
        // Writes made through the returned store share the key space used above.
        return this.service;
    }
}
