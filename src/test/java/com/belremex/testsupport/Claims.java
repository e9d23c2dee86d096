package com.belremex.testsupport;

import android.content.Context;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.MSOSessionResponse;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.function.Consumer;

/**
 * Steps that several tests start from: a claim's or a user's logon against the stand-in, stored
 * photos.
 */
public final class Claims {

    /**
     * Only static helpers; no instances.
     */
    private Claims() {
    }

    /**
     * The same service that made the logon is returned, so the test's later calls for that claim
     * go through it.
     */
    public static MCEPClientService logOn(Context context, String claim, String lastName) {
        MCEPClientService service = new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        succeeds(callback -> service.onLogon(claim, lastName, callback));
        return service;
    }

    /** Makes a logon and waits until it succeeds; a failed one fails the test. */
    private static void succeeds(Consumer<OnCCCAPIActionCallback> logon) {
        // A one-element array, because a local captured by the anonymous callback must be
        // effectively final, yet the flag has to change.
        boolean[] done = {false};
        logon.accept(new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                // The callback runs while Waiting pumps the main looper, so the error reaches the
                // waiting test.
                throw new AssertionError("logon failed: " + statusCode, throwable);
            }
        });
        Waiting.until(() -> done[0]);
    }

    /**
     * A salvage-yard or repair-shop user's password logon against the stand-in, as its app makes
     * it, with the SDK told who is logged on.
     */
    public static void logOnUser(Context context, String user, String password) {
        // A new auth service is built for each call, on the same shared environment as the claim
        // logon.
        succeeds(callback -> new CCCAPIAuthClientService(ENVFactory.getInstance(context).getSHARED_ENV()).logonUserPass(user, password, callback));
        // Reached only after succeeds has returned, that is, after a successful logon.
        SalvorRuntimeVariableProvider.setCurrentUserId(context, user);
    }

    /**
     * A repair shop's user logs on as its app does: with the multi-shop logon, whose session the
     * app keeps.
     */
    public static void logOnRepairShop(Context context, String user, String password) throws Exception {
        boolean[] done = {false};
        new CCCAPIAuthClientService(ENVFactory.getInstance(context).getSHARED_ENV()).drpMSOLogonUserPass(user, password,
                new BaseCCCAPIRequestCallback<MSOSessionResponse>() {
                    @Override
                    public TypeReference<MSOSessionResponse> getSuccessTypeReference() {
                        return new TypeReference<MSOSessionResponse>() {
                        };
                    }

                    @Override
                    public void onSuccess(MSOSessionResponse response) {
                        // The session id from the response is stored through the static setSSID;
                        // StandIn sets it back to null before each test.
                        CCCAPIAuthClientService.setSSID(response.getSsid());
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                        throw new AssertionError("logon failed: " + statusCode, throwable);
                    }
                });
        Waiting.until(() -> done[0]);
        SalvorRuntimeVariableProvider.setCurrentUserId(context, user);
    }

    /**
     * The name also fills the description and the angle; order and uploadOrder are passed
     * separately so that a test can make them differ.
     */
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
        // The current time, so two photos saved in one test can get different values.
        metadata.setLastModified(System.currentTimeMillis());
        ImageData data = new ImageData();
        // The bytes are not a real JPEG; they come from the name only, so each stored photo can be
        // told apart, e.g. "jpeg of front".
        data.setFullImage(("jpeg of " + name).getBytes());
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(new byte[]{1});
        dataService.saveImage(collectionKey, metadata, data, thumbnail);
        // The same metadata object handed to saveImage is returned, for the test to compare
        // against.
        return metadata;
    }
}
