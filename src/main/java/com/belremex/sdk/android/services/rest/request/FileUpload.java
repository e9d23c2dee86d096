/*
 * Describes one file part of a multipart upload. Each constructor sets one source and leaves the
 * other null, and RESTService's upload tests file for null to choose between a file part sent with
 * its content type and a stream part.
 */
package com.belremex.sdk.android.services.rest.request;

import java.io.File;
import java.io.InputStream;

/**
 * One file part of a multipart upload: from a stream, or from a file with its content type.
 */
public class FileUpload {

    private final String partName;
    private final String fileName;
    private final InputStream inputStream;
    private final File file;
    /**
     * Null for stream parts, which are sent without a content type of their own.
     */
    private final String contentType;

    public FileUpload(String partName, String fileName, InputStream inputStream) {
        this.partName = partName;
        this.fileName = fileName;
        this.inputStream = inputStream;
        this.file = null;
        this.contentType = null;
    }

    public FileUpload(String partName, String fileName, File file, String contentType) {
        this.partName = partName;
        this.fileName = fileName;
        this.inputStream = null;
        this.file = file;
        this.contentType = contentType;
    }

    public String getPartName() {
        return partName;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType;
    }
}
