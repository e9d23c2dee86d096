/*
 * Runs the device camera behind the photo capture screen and reacts to events from two buses.
 * onResume opens the camera, applies the shared flash state or reports that the torch is
 * unsupported, and starts the preview once both the camera and the surface exist. onPause
 * unregisters from the buses and releases the camera. A take-picture event from the button bus
 * captures a JPEG, decodes it, and posts it with the current location as a display event. A
 * display event arriving on the preview bus is shown as a still and passed on as a retake/use
 * event, and retake or preview events return to the live camera.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belremex.mobile.sdk.android.qephotocapture.utils.FlashHelper;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.FLASH_MODE;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.helper.LocationHelper;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.qephotocapture.R;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the photo capture screens: shows the live preview or a still picture, takes
 * pictures when the capture button asks, and tags them with where they were taken.
 */
public class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreviewFragment";
    private final SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * Location updates fill this between onResume and onPause. It is read into the display event
     * at the moment the picture callback runs.
     */
    private final LatLong latLong = new LatLong();
    /**
     * This is null while paused or after a failed open. Every use either checks it or runs only
     * after a successful open.
     */
    private Camera camera;
    private SurfaceView surface;
    private ImageView still;
    /**
     * The flag is true from surfaceCreated until surfaceDestroyed. Both onResume and
     * surfaceCreated try to start the preview, and whichever of the two runs second finds both the
     * camera and the surface ready.
     */
    private boolean surfaceReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_preview, container, false);
        surface = (SurfaceView) view.findViewById(R.id.camera_preview);
        still = (ImageView) view.findViewById(R.id.camera_still);
        // The surface callbacks drive surfaceReady, so the preview never starts on a surface that
        // does not exist yet.
        surface.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are only handled while the fragment is resumed; onPause undoes these
        // registrations in the same order.
        CommonEventBus.cameraPreviewEventsBus.register(this);
        CommonEventBus.cameraButtonEventBus.register(this);
        LocationHelper.requestLocationUpdates(getActivity(), latLong);
        try {
            // Camera.open with no id opens the first back-facing camera. It throws
            // RuntimeException when the camera cannot be opened, and returning here leaves camera
            // null so that later events are ignored.
            camera = Camera.open();
        } catch (RuntimeException e) {
            log.e(TAG, "camera unavailable", e);
            return;
        }
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // Without torch support, listeners are told the flash is unsupported, and the flash
        // parameters are left untouched.
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            CommonEventBus.cameraPreviewEventsBus.post(Event.FLASH_NOT_SUPPORTED_EVENT);
        } else {
            applyFlash();
        }
        // This may do nothing if the surface is not created yet; surfaceCreated starts the preview
        // later.
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonEventBus.cameraPreviewEventsBus.unregister(this);
        CommonEventBus.cameraButtonEventBus.unregister(this);
        LocationHelper.stopLocationUpdates(getActivity(), latLong);
        // The camera is released so that other users can open it. Setting it to null makes events
        // after the pause do nothing and lets the next onResume open it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Both a camera and a live surface are needed; a missing one makes this a no-op rather
        // than an error.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            log.e(TAG, "preview failed", e);
        }
    }

    /**
     * FLASH_MODE.ON maps to the continuous torch and any other mode maps to off. Support is
     * checked again because FLASH_MODE_CHANGED events also call this method.
     */
    private void applyFlash() {
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(FlashHelper.getFlashMode() == FLASH_MODE.ON
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * The still stays visible until showLive hides it.
     */
    private void showStill(Bitmap picture) {
        still.setImageBitmap(picture);
        still.setVisibility(View.VISIBLE);
    }

    /**
     * After takePicture the platform leaves the preview stopped, so going back to live view has to
     * start it again.
     */
    private void showLive() {
        still.setVisibility(View.GONE);
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    /**
     * Size or format changes do not alter the preview settings.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops startPreview from binding to a destroyed surface.
        surfaceReady = false;
    }

    @SuppressWarnings("incomplete-switch")
    public void onEventMainThread(MainThreadEvent event) {
        switch (event.getType()) {
            case TAKE_PICTURE:
                if (camera == null) {
                    return;
                }
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] jpeg, Camera taken) {
                        // When there is no data or decoding fails, a blank 640x480 ARGB bitmap
                        // stands in, so a display event is still posted.
                        Bitmap picture = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        if (picture == null) {
                            picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                        }
                        // Shown as a picture with where it was taken, which the retake screen keeps.
                        DisplayPictureEvent display = new DisplayPictureEvent();
                        display.setPictureData(picture);
                        display.getLatLong().copyFrom(latLong);
                        CommonEventBus.cameraPreviewEventsBus.post(display);
                    }
                });
                break;
            // Retake returns to the live camera and tells listeners to swap back to the capture
            // controls.
            case RETAKE_PICTURE:
                showLive();
                CommonEventBus.cameraPreviewEventsBus.post(Event.SWAP_TO_CAPTURE_EVENT);
                break;
            case DISPLAY_PICTURE:
                // The still is shown, and the same picture and location are passed on so that the
                // retake/use screen can keep them.
                DisplayPictureEvent display = (DisplayPictureEvent) event;
                showStill(display.getPictureData());
                CommonEventBus.cameraPreviewEventsBus.post(new SwapToRetakeUseEvent(display.getPictureData(), display.getLatLong()));
                break;
            case DISPLAY_CAMERA_PREVIEW:
                showLive();
                break;
            case FLASH_MODE_CHANGED:
                // A flash change that arrives while the camera is closed is applied on the next
                // onResume, which reads the shared flash state.
                if (camera != null) {
                    applyFlash();
                }
                break;
        }
    }
}
