package com.belremex.qebase.data;

/**
 * The full-size photos the full-screen viewer pages through.
 */
public class ImageCollectionViewImageData {

    private byte[][] imageData;

    public byte[][] getImageData() {
        return imageData;
    }

    public void setImageData(byte[][] imageData) {
        this.imageData = imageData;
    }
}
