package com.belremex.sdk.android.common.legacy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

/**
 * A photo as a grid shows it: its thumbnail, texts and place in the set.
 */
public class ImageItem {

    private Bitmap image;
    private String title;
    private String subtitle;
    private String id;
    private int order;
    private long lastModified;
    private long lastUploaded;
    private IMAGE_TYPE type;
    private boolean addNewImage;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
        this.type = type;
    }

    /**
     * Whether this is a grid's cell for adding a photo rather than a photo.
     */
    public boolean isAddNewImage() {
        return addNewImage;
    }

    public void setAddNewImage(boolean addNewImage) {
        this.addNewImage = addNewImage;
    }

    /**
     * Whether the photo reached the server at some point.
     */
    public boolean isPreviouslyUploaded() {
        return lastUploaded > 0;
    }

    /**
     * Takes a new photo's JPEG thumbnail; the photo was modified now.
     */
    public void updateBitmap(byte[] jpegThumbnail) {
        image = BitmapFactory.decodeByteArray(jpegThumbnail, 0, jpegThumbnail.length);
        lastModified = System.currentTimeMillis();
    }
}
