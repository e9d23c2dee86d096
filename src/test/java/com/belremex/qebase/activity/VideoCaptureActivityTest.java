/*
 * Exercises the video capture screens under Robolectric in landscape. setUp grants camera, audio
 * and location permissions, registers one back camera with a 1080p recording profile, sets the
 * phone's location and gives each test its own video collection key. Helpers raise the camera
 * surface, run a recording by clicking record twice while writing the output file and its duration
 * metadata by hand, and make stored video items from small files in app storage. The tests cover
 * using a new recording, previewing and retaking a stored video, backing out or pausing during a
 * recording, denied permissions and the help overlay.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideocapture.R;
import com.belremex.sdk.android.uivideocapture.activity.HelpOverlayActivityLand;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.testsupport.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The "land" qualifier makes every test here load landscape resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VideoCaptureActivityTest {

    @Rule
    public final Screens screens = new Screens();

    private Application app;
    private DataService dataService;
    /**
     * The collection key the screen saves videos under; the tests read it back through the data
     * service to see what was kept.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the screens start without asking; the denied-permission
        // test revokes CAMERA again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Camera 0 is a back camera with a sensor orientation of 90 degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The 1080p profile for camera 0 has a 1920 by 1080 frame, which the use test reads back
        // as the resolution "1920x1080".
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_1080P, 2, 2, 12_000_000, 30, 1920, 1080, 3, 96_000, 44_100, 2));
        // These coordinates come back on the used video; the use test checks its latitude 32.7767.
        Screens.placePhoneAt(app, 32.7767, -96.797);
        dataService = DataService.getInstance(app);
        // A random UUID suffix keeps videos saved by one test out of another test's collection.
        key = "quick.estimate.video.collection" + UUID.randomUUID();
        RunTimeVariableProvider.setVideoCollectionKey(key);
    }

    private static void idle() {
        // Runs tasks already queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera surface comes up, as it does on a phone once the screen shows. */
    private static void surfaceReady(Activity activity) {
        // Robolectric never creates the surface by itself, so this calls surfaceCreated on every
        // callback registered on the fake holder, as a phone would once the screen shows.
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or removes callbacks cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Records for a few seconds; the recorder writes the file, as it does on a phone. */
    private static VideoItem record(VideoCaptureLandscapeActivity activity) throws Exception {
        // The surface has to be ready before record is clicked.
        surfaceReady(activity);
        activity.findViewById(R.id.record_button).performClick();
        // The item already carries the path the recorder writes to, so the helper can create that
        // file itself.
        VideoItem recording = activity.getRecordedVideoItem();
        File file = new File(recording.getVideoPath());
        // 4096 zero bytes, which the use test later reads back as the video size.
        Files.write(file.toPath(), new byte[4096]);
        // Duration metadata of "5400" ms for the file; the use test expects a duration of 5 from
        // it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5400");
        // Moves the main looper clock 1.3 seconds into the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Reads the private field countdownTimer by reflection, so renaming that field breaks this
        // helper.
        Field timer = VideoCaptureLandscapeActivity.class.getDeclaredField("countdownTimer");
        timer.setAccessible(true);
        // Fires one tick of that timer with 1000 ms left.
        shadowOf((CountDownTimer) timer.get(activity)).invokeTick(1000);
        // The second click on the same button stops the recording.
        activity.findViewById(R.id.record_button).performClick();
        idle();
        return recording;
    }

    /** A video already on the phone, as a caller hands it in. */
    private VideoItem storedVideo(String name) throws Exception {
        // A 16-byte file in the app's files directory, used as a video the caller already has.
        File stored = new File(app.getFilesDir(), name);
        Files.write(stored.toPath(), new byte[16]);
        VideoItem item = new VideoItem();
        item.setVideoPath(stored.getPath());
        return item;
    }

    @Test
    public void aRecordedVideoIsUsedAndKeptForTheClaim() throws Exception {
        // record takes a VideoCaptureLandscapeActivity, so VideoCaptureActivity is one of them.
        VideoCaptureActivity activity = screens.start(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        assertEquals("Record a damage video", ((TextView) activity.findViewById(R.id.video_capture_Header)).getText().toString());

        VideoItem recording = record(activity);
        // After a recording the use and retake buttons are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.use_retake_ll).getVisibility());
        activity.findViewById(R.id.button_use).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the item under RESULT_CAPTURED_VIDEO_ITEM, filled from the
        // recording: duration 5 from the 5400 ms metadata, size 4096 from the written file,
        // resolution from the profile and latitude from the phone's location.
        VideoItem result = (VideoItem) shadowOf(activity).getResultIntent().getSerializableExtra(VideoCaptureLandscapeActivity.RESULT_CAPTURED_VIDEO_ITEM);
        assertEquals(recording.getVideoPath(), result.getVideoPath());
        assertEquals(5, result.getVideoDuration());
        assertEquals(4096, result.getVideoSize());
        assertEquals("1920x1080", result.getVideoResolution());
        assertEquals(32.7767, result.getLatitude(), 1e-6);
        assertTrue(activity.isFinishing());
        // Using the recording saves exactly one video under the test's key.
        List<VideoItem> kept = dataService.getVideoCollection(key).getVideos();
        assertEquals(1, kept.size());
        assertEquals(recording.getVideoPath(), kept.get(0).getVideoPath());
    }

    @Test
    public void aStoredVideoOpensInPreviewWithoutUseOrRetake() throws Exception {
        VideoItem item = storedVideo("stored.mp4");

        // INTENT_PREVIEW_MODE set to true opens the stored item for viewing only.
        VideoCaptureLandscapeActivity activity = screens.start(VideoCaptureLandscapeActivity.class, new Intent(app, VideoCaptureLandscapeActivity.class)
                .putExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY, item)
                .putExtra(VideoCaptureLandscapeActivity.INTENT_PREVIEW_MODE, true));

        assertEquals("Your damage video", ((TextView) activity.findViewById(R.id.video_capture_Header)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_base_container).getVisibility());
        // In preview mode the use and retake row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.use_retake_ll).getVisibility());
    }

    @Test
    public void retakingAStoredVideoReplacesItAndDeletesTheOldFile() throws Exception {
        VideoItem old = storedVideo("old.mp4");
        // Saving the old item under the key first lets the test check that it is replaced rather
        // than added to.
        dataService.saveVideo(key, old);

        VideoCaptureLandscapeActivity activity = screens.start(VideoCaptureLandscapeActivity.class, new Intent(app, VideoCaptureLandscapeActivity.class)
                .putExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY, old));
        // Retake leaves the stored video and starts a new recording.
        activity.findViewById(R.id.button_retake).performClick();
        VideoItem recording = record(activity);
        activity.findViewById(R.id.button_use).performClick();

        // The collection still holds one video, now the new recording, and the old file is gone
        // from storage.
        List<VideoItem> kept = dataService.getVideoCollection(key).getVideos();
        assertEquals(1, kept.size());
        assertEquals(recording.getVideoPath(), kept.get(0).getVideoPath());
        assertFalse(new File(old.getVideoPath()).exists());
    }

    @Test
    public void aRetakeKeptAfterBackIsAnsweredNoCanStillBeUsed() throws Exception {
        VideoItem old = storedVideo("kept.mp4");
        VideoCaptureLandscapeActivity activity = screens.start(VideoCaptureLandscapeActivity.class, new Intent(app, VideoCaptureLandscapeActivity.class)
                .putExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY, old));
        activity.findViewById(R.id.button_retake).performClick();
        VideoItem recording = record(activity);

        // Back after the retake opens a dialog, and its negative button is chosen.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no leaves the new file in place, and Use still ends the screen with RESULT_OK.
        assertTrue("the new recording stays", new File(recording.getVideoPath()).exists());
        activity.findViewById(R.id.button_use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingRightAfterRecordingStartsStopsTheRecording() {
        VideoCaptureActivity activity = screens.start(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        surfaceReady(activity);
        activity.findViewById(R.id.record_button).performClick();

        // Pauses the activity right after the record click; the record button is then no longer
        // selected and the use and retake row is shown.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertFalse(activity.findViewById(R.id.record_button).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.use_retake_ll).getVisibility());
    }

    @Test
    public void backWhileRecordingAsksBeforeLeaving() {
        VideoCaptureActivity activity = screens.start(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        surfaceReady(activity);
        activity.findViewById(R.id.record_button).performClick();

        // Back during a recording opens a dialog asking "Leave without saving the video?".
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave without saving the video?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Choosing its negative button keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsEndTheScreenWithTheirResult() {
        // Revokes CAMERA again after setUp granted it, so the screen asks for permissions when it
        // starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        VideoCaptureActivity activity = screens.start(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Answers each requested permission as denied, with the request code the screen used.
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);

        // The screen ends with RESULT_PERMISSIONS_DENIED as its result code.
        assertEquals(VideoCaptureLandscapeActivity.RESULT_PERMISSIONS_DENIED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensTheVideoHelpWhichCloses() {
        VideoCaptureActivity activity = screens.start(VideoCaptureActivity.class, new Intent(app, VideoCaptureActivity.class));
        activity.findViewById(R.id.toolbar_help).performClick();

        // The help button starts another activity, and its intent is then started through the
        // Screens rule.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertNotNull(help);
        HelpOverlayActivityLand overlay = screens.start(HelpOverlayActivityLand.class, help);
        View proceed = overlay.findViewById(R.id.video_help_overlay_proceed_button);
        // The proceed button starts disabled.
        assertFalse("the help plays once before it can be closed", proceed.isEnabled());
        // Calls the help video's completion listener directly, as if playback had ended; proceed
        // is enabled after that.
        shadowOf((VideoView) overlay.findViewById(R.id.help_animation_video)).getOnCompletionListener().onCompletion(null);
        assertTrue(proceed.isEnabled());

        proceed.performClick();
        assertTrue(overlay.isFinishing());
    }
}
