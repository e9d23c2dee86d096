package com.belremex.testsupport;

import android.content.Context;

import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;

/**
 * Claim steps that several tests start from: a logon against the stand-in, stored photos.
 */
public final class Claims {

    private Claims() {
    }

    public static MCEPClientService logOn(Context context, String claim, String lastName) {
        MCEPClientService service = new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        boolean[] done = {false};
        service.onLogon(claim, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                throw new AssertionError("logon failed: " + statusCode, throwable);
            }
        });
        Waiting.until(() -> done[0]);
        return service;
    }

    public static ImageMetadata savePhoto(DataService dataService, String collectionKey, String name, int order, int uploadOrder) {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setName(name);
        metadata.setDescription(name);
        metadata.setAngle(name);
        metadata.setType(IMAGE_TYPE.ADDITIONAL);
        metadata.setOrder(order);
        metadata.setImageUploadOrder(uploadOrder);
        metadata.setLatitude("32.7767");
        metadata.setLongitude("-96.797");
        metadata.setRetakeEnabledFlag("Y");
        metadata.setLastModified(System.currentTimeMillis());
        ImageData data = new ImageData();
        data.setFullImage(("jpeg of " + name).getBytes());
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(new byte[]{1});
        dataService.saveImage(collectionKey, metadata, data, thumbnail);
        return metadata;
    }
}
