package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns captured pictures into the JPEG bytes that are stored, and keeps used photos in the store.
 */
public class QEImageHelper {

    /**
     * The metadata of a carousel item's photo: its names, type, order and upload order.
     */
    public static ImageMetadata carouselPhoto(CarouselItem carouselItem) {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setName(carouselItem.getImageName());
        metadata.setDescription(carouselItem.getMetaName());
        metadata.setAngle(carouselItem.getMetaAngle());
        metadata.setType(carouselItem.getMetaType());
        metadata.setOrder(carouselItem.getId());
        metadata.setImageUploadOrder(carouselItem.getUploadOrder());
        return metadata;
    }

    /**
     * Keeps a used photo in a collection of the store, with where and when it was taken.
     */
    public static void savePhoto(DataService dataService, String collectionKey, ImageMetadata metadata, SavePhotoItem photo) {
        metadata.setLatitude(String.valueOf(photo.getLatitude()));
        metadata.setLongitude(String.valueOf(photo.getLongitude()));
        metadata.setLastModified(System.currentTimeMillis());
        ImageData data = new ImageData();
        data.setFullImage(photo.getFullSizeImage());
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(photo.getThumbnail());
        dataService.saveImage(collectionKey, metadata, data, thumbnail);
    }

    /**
     * The stored photo of a carousel item in a collection of the store, or null.
     */
    public static ImageMetadata storedPhoto(DataService dataService, String collectionKey, int carouselItemId) {
        ImageCollection collection = dataService.getImageCollection(collectionKey);
        if (collection != null) {
            for (ImageMetadata image : collection.getImages()) {
                if (image.getOrder() == carouselItemId) {
                    return image;
                }
            }
        }
        return null;
    }

    public static ByteArrayOutputStream compressAsJPEG(Bitmap bitmap, int quality) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        return jpeg;
    }

    /**
     * Reads a picture and shrinks it to fit within width x height and maxPixels pixels; with
     * keepAspect the picture keeps its proportions.
     */
    public static Bitmap resize(long maxPixels, Context context, Uri uri, int width, int height, boolean keepAspect)
            throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not a picture: " + uri);
        }
        double scale = Math.min(1.0, Math.min(width / (double) bitmap.getWidth(), height / (double) bitmap.getHeight()));
        scale = Math.min(scale, Math.sqrt(maxPixels / ((double) bitmap.getWidth() * bitmap.getHeight())));
        int newWidth = (int) Math.max(1, Math.round(bitmap.getWidth() * (keepAspect ? scale : width / (double) bitmap.getWidth())));
        int newHeight = (int) Math.max(1, Math.round(bitmap.getHeight() * (keepAspect ? scale : height / (double) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
