package com.belremex.sdk.android.services.ext;

import com.belremex.sdk.android.domain.ImageMetadata;

import java.util.Comparator;

/**
 * Orders photos for upload: by their upload order, then by their order.
 */
public class ImageUploadOrderComparator implements Comparator<ImageMetadata> {

    @Override
    public int compare(ImageMetadata a, ImageMetadata b) {
        int byUploadOrder = Integer.compare(a.getImageUploadOrder(), b.getImageUploadOrder());
        return byUploadOrder != 0 ? byUploadOrder : Integer.compare(a.getOrder(), b.getOrder());
    }
}
