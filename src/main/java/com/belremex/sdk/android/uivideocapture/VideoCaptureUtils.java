package com.belremex.sdk.android.uivideocapture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers of the video screen: the camera, the recorded files and the help's first-time flag.
 */
public class VideoCaptureUtils {

    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String PREFERENCES = "video_capture";
    private static final String FIRST_TIME_VIDEO = "first_time_video";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True until the user has watched the video help once.
     */
    public static boolean getFirstTimeVideoFlag(Context context) {
        return preferences(context).getBoolean(FIRST_TIME_VIDEO, true);
    }

    public static void saveFirstTimeFlag(Context context) {
        preferences(context).edit().putBoolean(FIRST_TIME_VIDEO, false).apply();
    }

    /**
     * 65000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The file's size in KB.
     */
    public static long getFileSize(String path) {
        return new File(path).length() / 1024;
    }

    /**
     * The back camera.
     */
    public static int getCameraID() {
        return 0;
    }

    /**
     * Turns the camera's picture to match how the device is held.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * A new file in the app's private folder for a recording (type 2 is a video).
     */
    public static File getOutputMediaFileInPrivate(Context context, int type) throws IOException {
        if (type != MEDIA_TYPE_VIDEO) {
            throw new IllegalArgumentException("Only videos are recorded: " + type);
        }
        File folder = new File(context.getFilesDir(), "videos");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        return new File(folder, "VID_" + System.currentTimeMillis() + ".mp4");
    }
}
