/*
 * A landscape-only video capture screen built on the legacy Camera and MediaRecorder APIs, with a
 * preview mode that plays the recorded file and a result that hands a VideoItem back to the
 * caller. In landscape, onCreate picks a camcorder profile and requests permissions; once they are
 * granted, initializeVideoCameraUi inflates and wires the views, and the surface callbacks open
 * the camera and configure the recorder through initRecorder. A record tap starts the recorder
 * and, after a delay, a one-second timer that counts elapsed seconds and triggers the stop at
 * maxDuration. stopVideoRecording then switches to preview mode, where a VideoView plays
 * outputFile with a seek bar, or a 3D mode scrubs it by horizontal drags. Use returns the item
 * through setResult, and Retake goes back to capture mode with a new file. Shared fields such as
 * screenMode, isRecording, count, outputFile, camera and mediaRecorder carry state between these
 * steps, and releaseInstances tears it down on pause and stop.
 */
package com.belremex.sdk.android.uivideocapture.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.LocationHelper;
import com.belremex.sdk.android.common.permission.OnPermission;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.uivideocapture.R;
import com.belremex.sdk.android.uivideocapture.ScreenMode;
import com.belremex.sdk.android.uivideocapture.VideoCaptureUtils;
import com.belremex.sdk.android.uivideocapture.iRequestStopVideoPlayback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Activity for video capture
 */
public class VideoCaptureLandscapeActivity extends LogSupportActivity implements
  SurfaceHolder.Callback, iRequestStopVideoPlayback, SeekBar.OnSeekBarChangeListener {
  private static final String TAG = "VideoCaptureLandscapeAc";
  /**
   * Extra key under which setResult puts the recorded VideoItem into the result Intent.
   */
  public static final String RESULT_CAPTURED_VIDEO_ITEM = "video_capture_result";
  /**
   * Boolean extra read by checkForVideoInIntent; when it is true, the use and retake buttons stay
   * hidden in preview, and Back leaves without the confirmation dialog.
   */
  public static final String INTENT_PREVIEW_MODE = "INTENT_PREVIEW_MODE";
  /**
   * Boolean extra; when it is true, RECORD_AUDIO is left out of the permission request, and
   * initRecorder records video without an audio track unless the permission is already held.
   */
  public static final String INTENT_AUDIO_OPTIONAL = "INTENT_AUDIO_OPTIONAL";
  /**
   * Serializable VideoItem extra; when it is present, the activity opens that file in preview mode
   * and treats the session as a retake of it.
   */
  public static final String CAPTURED_VIDEO_INTENT_KEY = "captured_video_intent";
  /**
   * Result code set by setPermissionDeniedResult before the activity finishes.
   */
  public static final int RESULT_PERMISSIONS_DENIED = 3332;
  /**
   * Static, so one flag is shared across instances. launchHelpOverlay sets it to stop a second
   * overlay from opening, and onResume and onCreate clear it again.
   */
  private static boolean overlayIsShowing;
  /**
   * Read from the camera once, when initRecorder opens it, then reused by flash(), onResume and
   * releaseInstances. The object is kept after the camera itself is released.
   */
  Camera.Parameters cameraParameters;
  /*Grab analytics data*/
  private final LatLong latLong = new LatLong();
  private SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;
  /**
   * Created anew on each initRecorder call; shutdown resets, releases and nulls it, and a failed
   * stop releases it before initRecorder builds a replacement.
   */
  private MediaRecorder mediaRecorder;
  private CountDownTimer countdownTimer;

  private TextView timerTextView;
  private TextView thumbNameTextView;
  private LinearLayout thumbnailContainerLayout;
  /**
   * Chosen by initCamCoderProfile, and only on the landscape path of onCreate; initRecorder takes
   * audio settings, frame rate and the base video bit rate from it.
   */
  private CamcorderProfile camcorderProfile;
  /**
   * True between a successful start in the record button handler and the end of
   * stopVideoRecording. flash() uses it to decide whether to lock the camera, and releaseInstances
   * uses it to force a stop.
   */
  private boolean isRecording = false;
  /**
   * Set from a stored flag in onCreate; surfaceChanged uses it to open the help overlay once when
   * no recorded video is present, then clears it.
   */
  private boolean isFirstTimeLaunch;
  private FrameLayout cameraSurfaceContainer;
  private RelativeLayout gestureLayout;
  /**
   * Shown over the video area while preview is idle, and hidden when the play button starts
   * playback or the 3D preview.
   */
  private RelativeLayout mVideoViewBlind;
  /* Preview */
  private VideoView previewVideoView;
  /**
   * Opened only when it is null inside initRecorder; closeCamera and shutdown release it and set
   * it to null, so the next initRecorder opens a fresh camera.
   */
  private Camera camera;
  private SeekBar mSeekBar;
  private TextView mSeekProgressDurationText, mSeekProgressDurationMax;
  /**
   * Created in initViews on the thread running onCreate, and used to schedule updateTimeTask.
   */
  private Handler mHandler;
  private ImageButton mPlayControllerButton, mStopControllerButton;
  private LinearLayout mediaControllerContainer;
  private RelativeLayout videoViewContainerLayout;
  private RelativeLayout videoContainerLayout;
  /**
   * Overwritten by initCamCoderProfile with the profile's frame size. It is the target for preview
   * and video size selection, and setResult reports it as the resolution even when
   * getOptimalPreviewSize chose a different size.
   */
  private int desiredWidth = 800; // default
  private int desiredHeight = 600; // default
  private TextView flashTextView;
  private ImageView flashButton;
  /*Video Timing counter preparation*/
  private int count = 0;

  private LinearLayout counterContainerLayout;

  private RelativeLayout playButtonContainerLayout;
  private ImageButton previewPlayButton;
  private RelativeLayout controlPanelContainerLayout;
  /**
   * Recording limit in milliseconds. The 20000 default is replaced in initializeVideoCameraUi from
   * an integer resource given in seconds, and it feeds both setMaxDuration and the auto-stop tick.
   */
  private int maxDuration = 20000;
  /*Screen modes*/
  protected ScreenMode screenMode = ScreenMode.CAPTURE;
  /**
   * Set by retake(). It stops surfaceChanged from reloading the intent's video over the new take,
   * makes Back delete the new file, and makes setResult replace the original item.
   */
  private boolean userSelectedRetake = false;
  /**
   * Set by checkForVideoInIntent when a VideoItem arrived in the intent; setResult then replaces
   * or keeps that item instead of adding a new one to the collection.
   */
  private boolean launchedInRetakeMode; // true if video item was passed in the intent
  /* Remembers original video item before retake */
  private VideoItem originalVideoItemBeforeRetake;
  private PermissionsHelper permissionHelper;
  private View mToolbarView;
  private LinearLayout useRetakeButtonContainerLayout;
  private ImageView helpIcon;
  private Button captureButton;
  private Button retakeButton;
  private Button usePhotoButton;
  protected ImageView videoThumbnailImageView;
  private ImageView previewHintImage;
  private VideoItem recordedVideoItem; // Stores information about a recorded video
  private OnPermission onPermission; // Wraps over permission-related calls
  /**
   * Becomes true at the end of initRecorder so that surfaceCreated skips a second setup. onResume
   * and showCaptureControls reset it to false, so that the next surface creation sets up the
   * recorder again.
   */
  private boolean initSuccessful = false;
  private RelativeLayout videoViewBaseContainer;
  /**
   * The file being recorded or previewed. initRecorder and retake each create a new one, and
   * checkForVideoInIntent points it at the passed-in video's path.
   */
  private File outputFile;
  /**
   * Video encoder bit rate in bits per second computed by initRecorder; setResult reports it
   * divided by 1000 as kb/s.
   */
  private int outputBitRate;
  /**
   * X position in pixels where the current 3D scrub drag began.
   */
  private int downPosition;
  private int xDisplacement;
  private int screenWidth;
  /**
   * Pixel position across screenWidth that stands for the scrub position when the last drag ended.
   * It starts at 1 and is clamped into 1..screenWidth before use.
   */
  private int lastLeftPoint = 1;
  /**
   * Scrub target in milliseconds computed on each move event.
   */
  private int currentProgress = 1;
  /**
   * Length in milliseconds of the file scrubbed in 3D preview, read by getVideoDuration in
   * show3DPreview.
   */
  private int videoFullDuration = 0;
  /**
   * Seconds counted when the last recording stopped, copied from count by stopTimer.
   */
  private int lastVideoDuration = 0;
  MediaMetadataRetriever mediaMetadataRetriever;

  /**
   * Reposts itself on mHandler every 10 ms to mirror the VideoView position and length onto the
   * seek bar and the two time labels. The chain keeps running until something removes it: pause,
   * the seek bar handlers, stopVideoPlayback or releaseInstances.
   */
  private Runnable updateTimeTask = new Runnable() {
    public void run() {
      mSeekBar.setProgress(previewVideoView.getCurrentPosition());
      mSeekBar.setMax(previewVideoView.getDuration());
      // The next run is queued before the labels are set, so the loop continues even while the
      // labels change.
      mHandler.postDelayed(this, 10);
      mSeekProgressDurationText.setText(VideoCaptureUtils.milliSecondsToTimer(previewVideoView
        .getCurrentPosition()));
      mSeekProgressDurationMax.setText(VideoCaptureUtils.milliSecondsToTimer(previewVideoView
        .getDuration()));
    }
  };
  /**
   * Set from INTENT_PREVIEW_MODE in checkForVideoInIntent; when it is true, preview shows playback
   * only, without use or retake, and Back exits directly.
   */
  private boolean previewOnlyMode = false; // indicates whether this activity should only show recorded video

  /**
   * Overrides the base method. Checks permissions and if all needed permissions are granted, inits the activity.
   */
  @Override
  public void onCreate(Bundle saveInstances) {
    // Window features must be requested before any content view is set, which happens later in
    // initializeVideoCameraUi or in the portrait branch.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(saveInstances);

    Log.i("Information", "onCreate");
    // Fullscreen flag hides the status bar, so the camera surface and toolbars get the full
    // display.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setTitle("");

    onPermission = new OnPermission(this);

    permissionHelper = new PermissionsHelper(this);

    Log.i(TAG, "onCreate: orientation value is " + getResources().getConfiguration().orientation);
    // Only landscape sets up the camera. In portrait, only the layout is inflated and onResume
    // shows the auto-rotate help, so fields such as captureButton and previewVideoView stay null.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      Log.i(TAG, "onCreate: orientation is landscape ");

      // The profile has to exist before initRecorder runs from the surface callback, because it
      // supplies the audio, frame rate and bit rate settings.
      initCamCoderProfile();

      isFirstTimeLaunch = VideoCaptureUtils.getFirstTimeVideoFlag(this);

      String[] permissionArray;
      // With audio optional, RECORD_AUDIO is not requested at all, and initRecorder then skips the
      // audio source unless the permission was already granted earlier.
      if (audioOptional()) {
        permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
      } else {
        permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
      }

      // The callback starts location updates and builds the UI only on success. A denial still
      // proceeds when audio is optional and audio is the only missing permission, by calling
      // success(true) again; any other denial ends the activity with RESULT_PERMISSIONS_DENIED.
      permissionHelper.On(permissionArray, new OnSuccess() {
        @Override
        public void success(boolean result) {
          if (result) {
            LocationHelper.requestLocationUpdates(VideoCaptureLandscapeActivity.this, latLong);
            // Permission was granted
            initializeVideoCameraUi(); // Init after permission granted
          }
          else {
            if(audioOptional() && allPermissionsButAudioGranted()) {
              // Permission was not granted, but audio was optional and not enabled
              success(true);
            } else {
              // Permission was not granted
              setPermissionDeniedResult();
            }
          }
        }
      });

      // A fresh landscape start clears any overlay flag left set by an earlier instance.
      overlayIsShowing = false;
    } else {
      // Portrait shows the layout only; onResume then shows the prompt to turn on auto-rotate.
      setContentView(R.layout.activity_video_capture_landscape);
    }
  }

  /**
   * Shows or hides the orientation-lock text and the button that opens the system display
   * settings; onResume calls it in portrait with the result of autoRotateOff().
   */
  private void toggleAutoRotateHelp(boolean enable) {
    View orientationLockText = findViewById(R.id.orientation_lock_text);
    orientationLockText.setVisibility(enable ? View.VISIBLE : View.GONE);

    Button rotateButton = (Button) findViewById(R.id.enable_auto_rotate_button);
    rotateButton.setVisibility(enable ? View.VISIBLE : View.GONE);

    rotateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        // NEW_TASK starts the settings screen as a separate task instead of stacking it on this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
  }

  /**
   * Reads the ACCELEROMETER_ROTATION system setting with a default of 0, so a missing setting
   * counts as off, and any value other than 1 is treated as off.
   */
  protected boolean autoRotateOff() {
    return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)
      != 1;
  }

  @Override
  protected void onStart() {
    super.onStart();
    if(permissionHelper != null) {
      // Requests location again on each start, pairing with stopLocationUpdates in onStop, so
      // updates resume after the activity comes back to the foreground.
      permissionHelper.On(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new OnSuccess() {
        @Override
        public void success(boolean result) {
          if (result) {
            LocationHelper.requestLocationUpdates(VideoCaptureLandscapeActivity.this, latLong);
          }
        }
      });
    }
  }

  /**
   * Initializes the camera profile
   */
  private void initCamCoderProfile() {
    // Walks down from the highest quality the device supports: 1080p, 720p, 480p, CIF, then
    // QUALITY_LOW as the fallback. The first profile found supplies the frame size that becomes
    // desiredWidth and desiredHeight; a device without 1080p but with 720p uses the 720p profile's
    // size.
    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
      camcorderProfile = CamcorderProfile
        .get(CamcorderProfile.QUALITY_1080P);
      desiredHeight = camcorderProfile.videoFrameHeight;
      desiredWidth = camcorderProfile.videoFrameWidth;
    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
      camcorderProfile = CamcorderProfile
        .get(CamcorderProfile.QUALITY_720P);
      desiredHeight = camcorderProfile.videoFrameHeight;
      desiredWidth = camcorderProfile.videoFrameWidth;
    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
      camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
      desiredHeight = camcorderProfile.videoFrameHeight;
      desiredWidth = camcorderProfile.videoFrameWidth;
    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
      camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
      desiredHeight = camcorderProfile.videoFrameHeight;
      desiredWidth = camcorderProfile.videoFrameWidth;
    } else {
      camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
      desiredHeight = camcorderProfile.videoFrameHeight;
      desiredWidth = camcorderProfile.videoFrameWidth;
    }
  }

  /**
   * Initializes the UI for video capture
   */
  private void initializeVideoCameraUi() {
    // The layout is inflated only after permissions are granted, so every findViewById call in
    // initViews depends on this line running first.
    setContentView(R.layout.activity_video_capture_landscape);
    initViews();

    // A resource value of "720" selects the non-wide-screen dimension computation.
    if (getString(R.string.camcorder_resolution_profile).equals("720")) {
      setWideScreenCameraAspectRatio(false);
    }

    updateTitle();

    AnalyticsUtility.postEvent(
      AnalyticsEventType.VIDEO.getDesc(),
      AnalyticsEventType.NULL.getDesc());

    // The resource holds whole seconds. With a value of 20, maxDuration becomes 20000 ms and the
    // label reads "00:20".
    maxDuration = getResources().getInteger(isVideoFor3D() ? R.integer.video_max_length_3d : R.integer.video_max_length) * 1000;
    timerTextView.setText("00:" + maxDuration / 1000);


    // The record button toggles: when not recording, a tap prepares and starts the recorder; when
    // recording, a tap stops it.
    captureButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isRecording == false) {
          try {
            showGuideImage();
            // The item takes outputFile's path here, because initRecorder already gave the
            // recorder that same file as its output.
            recordedVideoItem = new VideoItem();
            recordedVideoItem.setVideoPath(outputFile.getPath());
            recordedVideoItem.setLastModified(System.currentTimeMillis());
            recordedVideoItem.setTitle(outputFile.getName());

            captureButton.setSelected(true);
            captureButton.setContentDescription(getResources().getString(R.string.stop_taking_video_content_description));
            // prepare must follow the full configuration done in initRecorder and come before
            // start. An IllegalStateException from either call is treated as the camera or
            // microphone being held by another app.
            mediaRecorder.prepare();

            mediaRecorder.start();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                // A recording stopped within this delay starts no timer.
                if (isRecording) {
                  startTimer();
                }
              }
            }, 1200);
            helpIcon.setVisibility(View.GONE);
            thumbnailContainerLayout.setVisibility(View.GONE);
            // Set after start returns. The delayed runnable above checks this flag when it runs,
            // and a start that throws leaves it false.
            isRecording = true;
            flashButton.setVisibility(View.VISIBLE);
            flashTextView.setVisibility(View.VISIBLE);

            // In fullscreen configuration, the control panel turns transparent while recording so
            // that it does not cover the camera image.
            if (getString(R.string.show_fullscreen_cam).toLowerCase().trim().equals("yes")) {
              controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this,
                R.color.transparent_color));
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;


          } catch (IllegalStateException e) {
            // An IllegalStateException shows the dialog about the media resource being
            // unavailable.
            Log.d("ERROR", e.toString());
            showTurnOffOtherAppDialog();
          } catch (IOException e) {
            log.e(TAG,"onClick: ",e);
          } catch (Exception e) {
            log.e(TAG, "onClick: ", e);
          }
        } else {
          stopVideoRecording();
        }
      }
    });

    // Runs after the views exist, so a video passed in the intent can switch straight to preview
    // mode.
    checkForVideoInIntent();
  }

  private void showTurnOffOtherAppDialog() {
    //showing error
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(getString(R.string.media_resource_not_available_title));
    alertDialog.setMessage(getString(R.string.media_resource_not_available_message));
    // The OK button only dismisses the dialog; the screen stays in capture mode.
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      });

    alertDialog.show();
  }

  /**
   * Initializes the 3D preview using the recorded video file.
   *
   * @param changeView True if 3D preview mode should be enabled, false if switching back to normal preview
   *                   mode.
   */
  private void show3DPreview(boolean changeView) {
    // Enabling hides the toolbars, buttons and idle overlay and shows the hint image, then sets up
    // drag scrubbing on the recorded file. Disabling restores the normal preview controls and
    // hides the gesture layer.
    if (changeView) {
      thumbnailContainerLayout.setVisibility(View.GONE);
      controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this, R.color.transparent_color));
      previewVideoView.setMediaController(null);
      mVideoViewBlind.setVisibility(View.GONE);
      mediaControllerContainer.setVisibility(View.GONE);
      mToolbarView.setVisibility(View.GONE);

      useRetakeButtonContainerLayout.setVisibility(View.GONE);
      previewPlayButton.setVisibility(View.GONE);
      previewHintImage.setVisibility(View.VISIBLE);

      // Scrubbing is set up only when the SDK is configured for 3D video.
      if (SDKConfigurator.isVideo3DMode() && (outputFile.getPath() != null)) {
        setScreenWidth();

        previewVideoView.setVideoPath(outputFile.getPath());
        // Seeking to 1 ms makes the VideoView show the first frame instead of an empty surface.
        previewVideoView.seekTo(1);

        // The full length in milliseconds is the scale for turning drag distance into a seek
        // position.
        videoFullDuration = getVideoDuration(VideoCaptureLandscapeActivity.this, Uri.fromFile(new File(outputFile.getPath())));

        initVideoReteriver();

        gestureLayout.setVisibility(View.VISIBLE);
        // Horizontal drags scrub through the video
        gestureLayout.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            int index = event.getActionIndex();
            int action = event.getActionMasked();
            int pointerId = event.getPointerId(index);
            switch (action) {
              case MotionEvent.ACTION_DOWN:
                downPosition = (int) event.getX();
                Log.i(TAG, "ACTION_DOWN - downPosition = " + downPosition);
                previewHintImage.setVisibility(View.GONE);
                break;
              case MotionEvent.ACTION_MOVE:
                // The absolute distance in pixels from where the drag started; the direction is
                // taken from the comparisons below.
                xDisplacement = (int) Math.abs(downPosition - event.getX());

                if (downPosition > event.getX()) {
                  if (lastLeftPoint <= 0) {
                    lastLeftPoint = 1;
                  }
                  // Dragging left subtracts the distance. Example: a 10000 ms video, screenWidth
                  // 1000 and lastLeftPoint 500; a 200-pixel drag left gives 10000 * 300 / 1000 =
                  // 3000 ms.
                  currentProgress = (videoFullDuration * (lastLeftPoint - xDisplacement)) / screenWidth;
                }
                if (downPosition < event.getX()) {
                  if (lastLeftPoint > screenWidth) {
                    lastLeftPoint = screenWidth;
                  }
                  // Dragging right adds the distance. With the same numbers, a 200-pixel drag
                  // right gives 10000 * 700 / 1000 = 7000 ms.
                  currentProgress = (videoFullDuration * (lastLeftPoint + xDisplacement)) / screenWidth;
                }

                Log.i(TAG, "ACTION_MOVE - event.getX() = " + event.getX());
                Log.i(TAG, "ACTION_MOVE - videoFullDuration = " + videoFullDuration);
                Log.i(TAG, "ACTION_MOVE - currentProgress = " + currentProgress);
                Log.i(TAG, "ACTION_MOVE - xDisplacement = " + xDisplacement);
                final int finalCurrentProgress = currentProgress;
                // The seek is posted to the UI thread's queue, where the VideoView is updated.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    previewVideoView.seekTo(finalCurrentProgress);
                  }
                });

                break;
              case MotionEvent.ACTION_UP:
                // Maps the final position in milliseconds back to pixels for the next drag.
                // Example: 3000 * 1000 / 10000 = 300.
                lastLeftPoint = Math.abs((currentProgress * screenWidth) / videoFullDuration);
                Log.i(TAG, "ACTION_UP - lastLeftPoint = " + lastLeftPoint);
                break;
            }
            // Returning true consumes the touch, so this view keeps receiving the move and up
            // events of the same gesture.
            return true;
          }
        });

      }
    } else {
      // Switching back restores the idle preview: the gesture layer is hidden and the overlay,
      // toolbar, thumbnail and buttons are shown again.
      gestureLayout.setVisibility(View.GONE);
      thumbnailContainerLayout.setVisibility(View.VISIBLE);
      controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this, R.color.app_background));
      previewVideoView.setMediaController(null);
      mVideoViewBlind.setVisibility(View.VISIBLE);
      mediaControllerContainer.setVisibility(View.GONE);
      mToolbarView.setVisibility(View.VISIBLE);
      useRetakeButtonContainerLayout.setVisibility(View.VISIBLE);
      previewPlayButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads METADATA_KEY_DURATION, in milliseconds, from the file at the given URI. If setDataSource
   * fails, or the duration is missing and parseInt throws, the exception propagates after the
   * retriever is released.
   */
  public static int getVideoDuration(Context context,
                                     Uri contentUri) {

    int timeInMillisec = 0;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, contentUri);

      String duration = retriever
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      timeInMillisec = Integer.parseInt(duration);
    } finally {
      // release() declares IOException on current platforms; a failed release loses nothing here.
      try {
        retriever.release();
      } catch (IOException e) {
        Log.e(TAG, "getVideoDuration: ", e);
      }
    }

    return timeInMillisec;
  }

  /**
   * Opens a retriever on outputFile for the 3D preview. Any exception is printed and swallowed,
   * leaving the retriever without a data source.
   */
  private void initVideoReteriver() {
    mediaMetadataRetriever = new MediaMetadataRetriever();
    try {

      mediaMetadataRetriever.setDataSource(outputFile.getPath());

    } catch (Exception e) {
      System.out.println("Exception= " + e);
    }
  }

  /**
   * The display width in pixels becomes the full scale of a scrub drag in show3DPreview.
   */
  private void setScreenWidth() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    screenWidth = metrics.widthPixels;
  }


  /**
   * Stops the video recording
   */
  private void stopVideoRecording() {
    // A tap on stop is ignored until the timer has ticked at least once. The timer starts 1200 ms
    // after the recorder, so a tap within roughly the first two seconds leaves recording running.
    // Leaving the screen (releaseInstances) stops it at any time.
    if (count > 0) {
      // The restored help icon and button state mark the return to the non-recording look.
      helpIcon.setVisibility(View.VISIBLE);
      captureButton.setSelected(false);
      captureButton.setContentDescription(getResources().getString(R.string.take_video_button_content_description));
      // If stop throws, the failed recording is dropped and a new recorder is set up on the same
      // camera, so the screen stays in capture mode and the next tap records again.
      try {
        mediaRecorder.stop();
      } catch (Exception e) {
        log.e(TAG, "stopVideoRecording: ", e);
        stopTimer();
        isRecording = false;
        mediaRecorder.release();
        outputFile.delete();
        try {
          initRecorder(surfaceHolder.getSurface());
        } catch (IOException ioe) {
          log.e(TAG, "stopVideoRecording: ", ioe);
        }
        return;
      }
      stopTimer();

      // reset returns the stopped recorder to its idle state before switchToPreviewMode calls
      // shutdown, which resets and releases it.
      mediaRecorder.reset();

      Log.i(TAG, "Uncompressed File size: "
        + VideoCaptureUtils.getFileSize(outputFile.getPath()));

      // Preview mode releases the camera and recorder and loads outputFile into a new VideoView.
      // isRecording becomes false only after that switch.
      switchToPreviewMode();
      isRecording = false;
      flashButton.setVisibility(View.GONE);
      flashTextView.setVisibility(View.GONE);

      // In fullscreen configuration, the thumbnail bar and panel background hidden at record start
      // come back.
      if (getString(R.string.show_fullscreen_cam).toLowerCase().trim().equals("yes")) {
        thumbnailContainerLayout.setVisibility(View.VISIBLE);
        controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this, R.color.app_background));
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results are forwarded to the helper, which delivers them to the OnSuccess callbacks
    // registered in onCreate and onStart.
    permissionHelper.handlePermissionResults(requestCode, permissions, grantResults);
  }

  /**
   * Pauses the video, if it is playing, and stops timer
   */

  private void pause() {
    // Acts only when a video is playing. It also stops the progress loop, so the seek bar freezes
    // at the paused position.
    if (previewVideoView.isPlaying()) {
      previewVideoView.pause();
      mPlayControllerButton.setImageResource(R.drawable.ic_play_arrow);
      mHandler.removeCallbacks(updateTimeTask);
    }
  }

  /**
   * Update timer on seekbar
   */
  private void updateProgressBar() {
    // Starts the updateTimeTask loop after 10 ms.
    mHandler.postDelayed(updateTimeTask, 10);
  }

  /**
   * On Progress Changed Listener
   */

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    // Only user drags seek. Updates made by updateTimeTask arrive with fromUser false, so they do
    // not feed back into a seek.
    if (fromUser) {
      if (previewVideoView.isPlaying()) {
        pause();
      }
      long currentDuration = progress;
      mSeekProgressDurationText.setText(VideoCaptureUtils.milliSecondsToTimer(currentDuration));
      // update time text view
      previewVideoView.seekTo(progress);
      mSeekBar.setProgress(progress);
      // Stops the progress loop during the drag; onStopTrackingTouch starts it again.
      mHandler.removeCallbacks(updateTimeTask);
      Log.i(TAG, "onProgressChanged:" + currentDuration);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    mHandler.removeCallbacks(updateTimeTask);
    // Seeks to the thumb position as soon as a drag starts, with the progress loop stopped.
    previewVideoView.seekTo(seekBar.getProgress());
    Log.i(TAG, "onStartTrackingTouch");
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    mHandler.removeCallbacks(updateTimeTask);
    previewVideoView.seekTo(seekBar.getProgress());
    // After the final seek, the progress loop starts again, so the bar follows playback.
    updateProgressBar();
    Log.i(TAG, "onStopTrackingTouch");
  }

  /**
   * Computes camera view dimensions for the non-wide-screen case. The computed values are not
   * applied to any view.
   *
   * @param isWideScreen
   */
  private void setWideScreenCameraAspectRatio(boolean isWideScreen) {
    //in case of 720p, it needs a special treatment
    if (!isWideScreen) {

      DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int screenHeightPxActual = displaymetrics.heightPixels;
      // Scales the screen height to 16:9. Example: 1080 px high gives 1080 * 16 / 9 = 1920.
      int screenHeightPx = screenHeightPxActual * 16 / 9;

      /*
       * (50dp to px) is height of top toolbar
       * (34dp to px) is height of bottom toolbar
       */

      Resources r = getResources();
      float topToolbarheightDp = 50;
      // applyDimension converts dp to pixels with the display density; at density 2.0, 50 dp
      // becomes 100 px.
      float topToolbarheightPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, topToolbarheightDp,
        r.getDisplayMetrics());
      float bottomToolbarheightDp = 34;
      float bottomToolbarheightPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, bottomToolbarheightDp,
        r.getDisplayMetrics());

    }
  }

  /**
   * Initializes the views
   */
  private void initViews() {
    // Both this local and usePhotoButton below refer to the same button_use view; here only its
    // label is set, depending on 3D mode.
    Button use3DButton = (Button) findViewById(R.id.button_use);
    use3DButton.setText(isVideoFor3D() ? R.string.use_video_3d : R.string.use_video);
    previewHintImage = (ImageView) findViewById(R.id.preview_hint_iv);
    controlPanelContainerLayout = (RelativeLayout) findViewById(R.id.control_panel_container);
    cameraSurfaceContainer = (FrameLayout) findViewById(R.id.camera_surface_container);
    mToolbarView = findViewById(R.id.toolbar_video_capture);

    /*Media player*/
    videoViewContainerLayout = (RelativeLayout) findViewById(R.id.video_view_container);
    mediaControllerContainer = (LinearLayout) findViewById(R.id.media_control_ll);
    mPlayControllerButton = (ImageButton) findViewById(R.id.play_controller_button);
    mStopControllerButton = (ImageButton) findViewById(R.id.stop_controller_button);
    mStopControllerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The stop control returns preview to its idle state.
        stopVideoPlayback();
      }
    });
    mPlayControllerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The play control toggles between pause and playback from the current position.
        if (previewVideoView.isPlaying()) {
          pause();
        } else {
          previewMedia();
        }
      }
    });
    mSeekProgressDurationMax = (TextView) findViewById(R.id.max_time);
    mSeekProgressDurationText = (TextView) findViewById(R.id.progress_time);
    mSeekBar = (SeekBar) findViewById(R.id.seekBar);
    mSeekBar.setOnSeekBarChangeListener(this);
    // The no-argument Handler binds to the looper of the thread running initViews, which is the
    // one running onCreate's callback.
    mHandler = new Handler();

    /* Top and bottom toolbars */
    thumbnailContainerLayout = (LinearLayout) findViewById(R.id.thumb_container_ll);

    flashButton = (ImageView) findViewById(R.id.toolbar_flash);
    // Minimum size is given in pixels, not dp.
    flashButton.setMinimumWidth(44);
    flashButton.setMinimumHeight(44);

    flashTextView = (TextView) findViewById(R.id.toolbar_flash_text);
    // The flash toggle is wired to the text label; the flash icon has no click listener here.
    flashTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsUtility.postEvent(
          AnalyticsEventType.VIDEO.getDesc() + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(),
          AnalyticsEventType.NULL.getDesc());
        flash();
      }
    });

    helpIcon = (ImageView) findViewById(R.id.toolbar_help);
    helpIcon.setContentDescription("Help Overlay");
    helpIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Playback is stopped first if the video is playing or has moved past the 1 ms start
        // position used by seekTo(1).
        if (previewVideoView != null && (previewVideoView.isPlaying() || previewVideoView.getCurrentPosition() > 1)) {
          stopVideoPlayback();
        }
        launchHelpOverlay(v);
      }
    });

    /*Thumbnail Container*/
    thumbNameTextView = (TextView) findViewById(R.id.thumb_name);
    videoThumbnailImageView = ((ImageView) findViewById(R.id.video_thumb));
    if (isVideoFor3D()) {
      videoThumbnailImageView.setImageResource(R.drawable.carousel_damage_3d);
    }
    counterContainerLayout = (LinearLayout) findViewById(R.id.counter_container);
    previewPlayButton = (ImageButton) findViewById(R.id.preview_play_button);
    previewPlayButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mVideoViewBlind.setVisibility(View.GONE);
        // In 3D mode, the play button opens the drag-to-scrub view instead of playing the video.
        if (isVideoFor3D()) {
          show3DPreview(true);
        } else {
          previewMedia();
        }
      }
    });

    mVideoViewBlind = (RelativeLayout) findViewById(R.id.video_blind_rl);
    playButtonContainerLayout = (RelativeLayout) findViewById(R.id.play_button_container);
    videoViewBaseContainer = (RelativeLayout) findViewById(R.id.video_view_base_container);
    // use button
    usePhotoButton = (Button) findViewById(R.id.button_use);
    usePhotoButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tapping Use fills in the recorded item's fields, returns it to the caller and finishes
        // the activity.
        setResult();
      }
    });
    retakeButton = (Button) findViewById(R.id.button_retake);
    retakeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsUtility.postEvent(
          AnalyticsEventType.VIDEO.getDesc() + "_" + AnalyticsEventType.RETAKE_PHOTO.getDesc(),
          AnalyticsEventType.NULL.getDesc());
        retake();
      }
    });

    useRetakeButtonContainerLayout = (LinearLayout) findViewById(R.id.use_retake_ll);

    // The VideoView is built in code and added to the container; showPreviewControls replaces it
    // with a new one each time preview mode opens.
    previewVideoView = getVideoView();
    videoViewContainerLayout.addView(previewVideoView);
    previewVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the playback error as handled, so VideoView shows no error dialog
        // of its own.
        return true;
      }
    });

    /*Timer*/
    timerTextView = (TextView) findViewById(R.id.timer_tv);
    videoContainerLayout = (RelativeLayout) findViewById(R.id.video_container);
    // Outside fullscreen configuration, the video container is made square, with the display width
    // as its side.
    if (!getString(R.string.show_fullscreen_cam).toLowerCase().trim().equals("yes")) {
      int width = getWindowManager().getDefaultDisplay().getWidth();


      ViewGroup.LayoutParams params = videoContainerLayout
        .getLayoutParams();
      params.height = width;
      params.width = width;

      videoContainerLayout.setLayoutParams(params);
    }

    surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    surfaceHolder = surfaceView.getHolder();
    // Registers this activity for the surface lifecycle; surfaceCreated is where the camera and
    // recorder get set up.
    surfaceHolder.addCallback(this);
    // The push-buffers type is ignored on newer platform versions, which set the type
    // automatically.
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    captureButton = (Button) findViewById(R.id.record_button);

    gestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
  }

  protected void retake() {

    // Set flag for analytics
    AnalyticsUtility.postEvent(
      AnalyticsEventType.VIDEO_RECORDING_RETAKE.getDesc(),
      AnalyticsEventType.NULL.getDesc());

    // This flag changes what later steps do: surfaceChanged, Back and setResult all act on the new
    // take instead of the passed-in video.
    userSelectedRetake = true;

    // Store the original video item before retake
    originalVideoItemBeforeRetake = recordedVideoItem;

    // When user selects retake, we will create a new output file
    // for the new video recording.
    outputFile = createNewOutputFile();

    findViewById(R.id.guideImageView).setVisibility(View.GONE);
    // Capture mode re-fetches the surface and clears initSuccessful, so the camera and recorder
    // are set up again on the next surfaceCreated.
    switchToCaptureMode();
  }

  protected void setVideoThumb() {
    if (isVideoFor3D()) {
      videoThumbnailImageView.setImageResource(R.drawable.carousel_damage_3d);
    }
  }

  /**
   * Initializes recorder
   *
   * @param surface
   * @throws IOException
   */

  private void initRecorder(Surface surface) throws IOException {
    // The camera is opened and configured only when it is null, so a call after a failed stop
    // reuses the open camera and its parameters.
    if (camera == null) {
      camera = Camera.open(0);
      cameraParameters = camera.getParameters();

      VideoCaptureUtils.setCameraDisplayOrientation(this,
        VideoCaptureUtils.getCameraID(), camera);
      // Continuous video focus keeps adjusting focus during recording without autofocus calls.
      cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

      List<Size> sizes = cameraParameters.getSupportedPreviewSizes();
      // The preview size is the supported size closest to the profile's frame height among those
      // near its aspect ratio.
      Size optimalSize = getOptimalPreviewSize(sizes, desiredWidth, desiredHeight);
      if (optimalSize != null) {
        cameraParameters.setPreviewSize(optimalSize.width,
          optimalSize.height);
      }

      // Each freshly opened camera starts with the flash off, matching the "flash off" label.
      cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

      camera.setParameters(cameraParameters);
      camera.setPreviewDisplay(surfaceHolder);
      // The preview must be running on the surface before the recorder is handed the camera below.
      camera.startPreview();
    }

    // A new recorder is built on each call; the configuration calls below follow MediaRecorder's
    // required order: sources, then output format, then encoders and sizes, then output file.
    mediaRecorder = new MediaRecorder();

    // getSupportedVideoSizes returns null when the camera has no separate video sizes, in which
    // case the preview sizes are used instead.
    List<Size> videoSizes = cameraParameters.getSupportedVideoSizes();
    if (videoSizes == null) {
      videoSizes = cameraParameters.getSupportedPreviewSizes();
    }

    Size optimalSize = getOptimalPreviewSize(videoSizes, desiredWidth,
      desiredHeight);
    mediaRecorder.setPreviewDisplay(surface);

    if (Build.MODEL.contains("Nexus")) {
      // On device models whose name contains "Nexus", the file is tagged to play rotated 180
      // degrees.
      mediaRecorder.setOrientationHint(180);

    }
    // The camera must be unlocked before setCamera so that the recorder can use it. flash() and
    // closeCamera lock it again before changing or releasing it.
    camera.unlock();
    mediaRecorder.setCamera(camera);
    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);


    // Audio is recorded only when the permission was granted
    if (onPermission.If(Manifest.permission.RECORD_AUDIO)) {
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
      mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
      mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
    }


    mediaRecorder
      .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

    // The audio encoder may be set only after the output format, and only when an audio source was
    // set above.
    if (onPermission.If(Manifest.permission.RECORD_AUDIO)) {
      mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
    }

    // When no supported size is found, no size is set and the recorder uses its default.
    if (optimalSize != null) {
      mediaRecorder.setVideoSize(optimalSize.width, optimalSize.height);
    }


    // Frame rate is capped at 30
    if (camcorderProfile.videoFrameRate > 30) {
      mediaRecorder.setVideoFrameRate(30);
    } else {
      mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
    }

        /*
         * target bit rate = compression intensity (percent) *
         * original bit rate
         */

    double compressionRatio = 0;
    // Profiles above 17 Mbps use the separate extended intensity. Example: a 20,000,000 bps
    // profile with an intensity resource of 50 gives 0.5 * 20,000,000 = 10,000,000 bps.
    if (camcorderProfile.videoBitRate > 17000000) {
      compressionRatio = (double) getResources().getInteger(R.integer.extended_video_compression_intensity) / 100;
    } else {
      compressionRatio = (double) getResources().getInteger(R.integer.video_compression_intensity) / 100;
    }
    outputBitRate = (int) (compressionRatio * camcorderProfile.videoBitRate);

    mediaRecorder.setVideoEncodingBitRate(outputBitRate);
    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

    // Each setup gets a fresh file; releaseInstances deletes files that were never written and are
    // still zero length.
    outputFile = createNewOutputFile();
    // createNewOutputFile returns null after failing and finishing the activity; the recorder is
    // then left without an output file.
    if (outputFile != null) {
      mediaRecorder.setOutputFile(outputFile.getPath());
    }
    // The recorder also enforces the limit itself; the timer's auto-stop tap at the same second
    // goes through the normal stop path.
    mediaRecorder.setMaxDuration(maxDuration);

    initSuccessful = true;
  }

  /**
   * Creates new output video file in the private media store
   *
   * @return
   */
  private File createNewOutputFile() {
    // Any exception from the utility or the label update finishes the activity and returns null to
    // the caller.
    File results = null;
    try {
      // 2 is the video media type
      results = VideoCaptureUtils.getOutputMediaFileInPrivate(getApplicationContext(),
        2);
      // The thumbnail label is reset each time a new output file is made.
      thumbNameTextView.setText(getThumbnailText());
    } catch (Exception e) {
      finish();
    }
    return results;
  }

  /**
   * Switches on and off the flash
   */
  public void flash() {
    // Without an open camera, the tap does nothing.
    if (this.camera == null) {
      return;
    }

    // Outside a recording, the camera stays unlocked after initRecorder, so it is locked to change
    // parameters and unlocked again afterwards for the recorder. During recording, the parameters
    // are set without locking.
    if (!isRecording) {
      this.camera.lock();
    }
    if (cameraParameters != null) {
      // Toggles between torch and off; any other mode, such as the initial off, switches to torch.
      cameraParameters
        .setFlashMode(cameraParameters.getFlashMode().equals(
          Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF
          : Camera.Parameters.FLASH_MODE_TORCH);
      this.camera.setParameters(cameraParameters);
    }
    if (!isRecording) {
      this.camera.unlock();
    }

    // The label shows the mode now held in the cached parameters.
    if (flashTextView != null &&
      cameraParameters != null) {
      if (cameraParameters.getFlashMode().equals(
        Camera.Parameters.FLASH_MODE_TORCH)) {
        flashTextView.setText(getString(R.string.flash_on));
      } else {
        flashTextView.setText(getString(R.string.flash_off));
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.surfaceHolder = holder;
    try {
      // Setup runs only when initSuccessful is false, so a surface recreated without a reset does
      // not open a second recorder. A setup IOException is only logged.
      if (!initSuccessful) {
        initRecorder(holder.getSurface());
      }
    } catch (IOException e) {
      log.e(TAG, "surfaceCreated: ", e);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Losing the surface releases the recorder and camera; surfaceCreated sets them up again only
    // after initSuccessful is cleared.
    shutdown();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
                             int height) {
    this.surfaceHolder = holder;
    if (this.surfaceHolder == null) {
      return;
    }
    if (this.surfaceHolder.getSurface() == null) {
      return;
    }

        /*
         * Stop preview before making changes
         */

    try {
      // An exception here, including one from a null camera, is ignored.
      camera.stopPreview();
    } catch (Exception e) {
      // Do nothing. If there was no preview to stop, ignore the exception.
    }

        /*
         * Restart the preview on the current surface
         */
    try {
      // The preview restarts on the changed surface; failures are only logged.
      camera.setPreviewDisplay(surfaceHolder);
      camera.startPreview();
    } catch (Exception e) {
      Log.i("", "" + e);
    }

    //Check intent in case there is a video that is to be previewed or retaken.
    if (!userSelectedRetake) {
      // The check is posted so that it runs after this callback returns. After a retake it is
      // skipped, so the intent's video does not replace the new take.
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          checkForVideoInIntent();
        }
      });
    }

    // The help overlay opens automatically on the first use, and only while no recorded video is
    // present.
    if (isFirstTimeLaunch && (recordedVideoItem == null || recordedVideoItem.getVideoPath() == null || recordedVideoItem.getVideoPath().equals(""))) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        Timer timer = new Timer();

        // The 500 ms TimerTask runs on the Timer's background thread; the video item is checked
        // again there before the overlay opens, and the timer cancels itself after one run.
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            if (recordedVideoItem == null || (recordedVideoItem != null && recordedVideoItem.getVideoPath() == null)) {
              isFirstTimeLaunch = false;
              launchHelpOverlay(null);
            }
            timer.cancel();
          }
        }, 500);
      }
    }

  }

  /**
   * Shuts down the surface view
   */
  private void shutdown() {
    // The recorder is reset before release, and both handles are set to null, so later setup
    // starts from scratch.
    if (mediaRecorder != null) {
      mediaRecorder.reset();
      mediaRecorder.release();
    }

    if (camera != null) {
      camera.release();
    }
    mediaRecorder = null;
    camera = null;
  }

  /**
   * Based on the screen height, width and aspect ratio, finds the most appropriate size of the
   * surface scene
   *
   * @param sizes
   * @param w
   * @param h
   * @return
   */
  private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
    // Two passes pick a size. The first keeps sizes within 0.2 of the target width/height ratio
    // and takes the one whose height is closest to h; the second, used only when none qualifies,
    // drops the ratio rule. Example: for 1920x1080 (ratio 1.78), with 1280x720, 640x480 and
    // 1920x1080 offered, 640x480 (ratio 1.33) is skipped and 1920x1080 wins with a height
    // difference of 0.
    final double ASPECT_TOLERANCE = 0.2;
    double targetRatio = (double) w / h;
    if (sizes == null) {
      // A null list gives null, and so does an empty one, through the loops below; callers then
      // leave the size unset.
      return null;
    }

    Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    double shortTargetDiff = Double.MAX_VALUE;

    int targetHeight = h;

        /* Try to find an size match aspect ratio and size */

    for (Size size : sizes) {
      Log.v("Camera", "Checking size " + size.width + "w " + size.height
        + "h");

      double ratio = (double) size.width / size.height;

      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
        continue;
      }
      // The strict comparison keeps the first of equally close sizes.
      if (Math.abs(size.height - targetHeight) < shortTargetDiff) {
        optimalSize = size;
        shortTargetDiff = Math.abs(size.height - targetHeight);
      }
    }

        /*
         * Cannot find the one match the aspect ratio, ignore
         * the requirement
         */
    if (optimalSize == null) {
      for (Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimalSize;
  }

  /**
   * Starts a count down timer
   */

  private void startTimer() {
    // A Long.MAX_VALUE duration means the timer never finishes on its own; stopTimer cancels it,
    // which makes the onFinish body irrelevant.
    countdownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
      public void onTick(long millisUntilFinished) {
        // One tick per second, so count holds the seconds elapsed since the timer started, which
        // is 1200 ms after recording began.
        count++;
        Integer finalScore = new Integer(count);
        String scoreText = finalScore.toString();
        long timerSec = count;
        int sec = (int) (timerSec / 60);
        int hour = sec / 60;
        sec = sec % 60;

        // At the limit, the record button is clicked in code, which calls stopVideoRecording
        // because isRecording is true. Example: with maxDuration 20000, this happens on the 20th
        // tick.
        if (timerSec == (maxDuration / 1000)) {
          captureButton.performClick();
        }

        int mMax = maxDuration / 1000;
        // Remaining seconds for the label. Example: 20 - 5 = 15 shows "00:15".
        long mDisplayTimer = mMax - timerSec;

        timerTextView.setText(String.format("00:%02d", mDisplayTimer));
      }

      public void onFinish() {
      }
    };
    countdownTimer.start();
  }

  /**
   * Stops the timing
   */

  private void stopTimer() {
    // The null check covers a stop before the delayed start ever created a timer.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    String string = timerTextView.getText().toString();
    // Strips the label to its digits: "00:15" becomes "0015", which parses as 15.
    string = string.replaceAll("[^\\d]", "");// removing all non-digits
    int timerValue = Integer.parseInt(string);

    long timerDelay = maxDuration / 1000;
    // The label returns to the full limit, ready for the next recording.
    timerTextView.setText("00:" + timerDelay);

    lastVideoDuration = count;
    // Zeroing count re-arms the guard in stopVideoRecording for the next recording.
    count = 0;
  }


  /**
   * Overrides onPause and releases instances.
   */
  @Override
  protected void onPause() {
    // Handles releasing/stopping things.
    releaseInstances();
    // Releasing before super.onPause frees the camera while the activity is still in its pause
    // step.
    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    log.i(TAG, "New Intent Received!!!!!!!: " + intent.getAction());
  }

  /**
   * Overrides onStop and releases instances.
   */
  @Override
  protected void onStop() {
    // Handles releasing/stopping things.
    releaseInstances();
    // Location updates stop here and resume in onStart.
    LocationHelper.stopLocationUpdates(this, latLong);
    super.onStop();
  }

  /**
   * Stops the recording, releases the camera, deletes an empty output file and resets the
   * flash.
   */
  private void releaseInstances() {
    if (isRecording) {
      // Leaving the screen stops the recording even before the timer's first tick.
      count = Math.max(count, 1);
      stopVideoRecording();
    }

    if (captureButton != null) {
      // The button stays disabled until onResume enables it again, so no tap reaches a released
      // recorder.
      captureButton.setEnabled(false);
    }
    // Only zero-length files are deleted, so a finished recording is kept.
    if (outputFile != null && outputFile.exists() && outputFile.length() == 0) {
      boolean deleteResult = outputFile.delete();
      log.i(TAG, "releaseInstances: empty outputFile deleted: " + deleteResult);
    }

    // Closing the camera locks and releases it; clearing the surface references makes onResume
    // look up the surface again and register the callback.
    closeCamera();
    surfaceView = null;
    surfaceHolder = null;


    if (previewVideoView != null
      && previewVideoView.isPlaying()) {
      // Playback is stopped only if the video is actually playing.
      previewVideoView.stopPlayback();
    }


    try {
      if (mHandler != null) {
        mHandler.removeCallbacks(updateTimeTask);
      }

      // turns off the flash
      if (cameraParameters != null) {
        // Only the cached parameters are changed; initRecorder sets flash off again on the next
        // camera it opens.
        cameraParameters
          .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      }
    } catch (Exception e) {
      Log.e(TAG, "releaseInstances: ", e);
    }
    Log.i(TAG, "VideoCaptureLandscapeActivity onPause");
  }

  /**
   * Overrides onResume, enables the record button and resets the surface holder and preview
   * settings
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Returning to this screen, for example from the help overlay, clears the flag so the
      // overlay can open again.
      setOverlayIsShowing(false);
      if (captureButton != null) {
        captureButton.setEnabled(true);
      }
      if (screenMode.equals(ScreenMode.CAPTURE)) {
        // The surface is null after releaseInstances. Looking it up again and clearing
        // initSuccessful makes the next surfaceCreated set up the camera and recorder.
        if (surfaceView == null) {
          try {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setSizeFromLayout();
            surfaceHolder.addCallback(this);
            initSuccessful = false;
          } catch (Exception e) {
            Log.e(TAG, e.getMessage());
          }
        }
      } else if (screenMode.equals(ScreenMode.PREVIEW)) {
        if (previewVideoView != null) {
          // Back in preview mode, seeking to 1 ms shows the first frame again.
          previewVideoView.seekTo(1);
        }
      }

      /*Update flash text view text*/
      if (flashTextView != null &&
        cameraParameters != null) {
        if (cameraParameters.getFlashMode().equals(
          Camera.Parameters.FLASH_MODE_TORCH)) {
          flashTextView.setText(getString(R.string.flash_on));
        } else {
          flashTextView.setText(getString(R.string.flash_off));
        }
      } else if (flashTextView != null) {
        flashTextView.setText(getString(R.string.flash_off));
      }
    } else {
      // In portrait, the help and settings button are shown only when auto-rotate is off.
      toggleAutoRotateHelp(autoRotateOff());
    }
  }

  protected void showGuideImage() {
    // The guide image is visible while recording in 3D mode and hidden otherwise.
    if (isVideoFor3D()) {
      findViewById(R.id.guideImageView)
        .setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.guideImageView)
        .setVisibility(View.GONE);
    }

  }

  /**
   * Switches to capture mode and initializes/resets the views and values accordingly.
   */
  private void switchToCaptureMode() {
    // Capture mode lets the sensor choose any orientation; preview mode locks to landscape.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    Log.d(TAG, "switchToCaptureMode() called");

    try {
      // Set flag to capture mode
      screenMode = ScreenMode.CAPTURE;

      //Stop video and clean buttons.
      if (previewVideoView != null) {
        if (previewVideoView.isPlaying()) {
          previewVideoView.stopPlayback();
        }
        previewVideoView.invalidate();
        // The old VideoView is removed; showPreviewControls adds a new one the next time preview
        // opens.
        videoViewContainerLayout.removeAllViews();

      }

      updateTitle();

      // Show flash button
      flashButton.setVisibility(View.VISIBLE);
      flashTextView.setVisibility(View.VISIBLE);
      flashTextView.setText(getString(R.string.flash_off));

      // Show the carousel thumbnail and the thumbnail bar
      showCarousel();
      thumbnailContainerLayout.setVisibility(View.VISIBLE);

      // Show/hide respective panels
      showPreviewControls(false);
      // Showing capture controls clears initSuccessful, so the recorder is set up again once the
      // surface appears.
      showCaptureControls(true);
    } catch (Exception e) {
      Log.e(TAG, "switchToCaptureMode: ", e);
    }

  }

  protected void showCarousel() {

    if (isVideoFor3D()) {
      videoThumbnailImageView.setImageResource(R.drawable.carousel_damage_3d);
    } else {
      videoThumbnailImageView.setImageResource(R.drawable.carousel_damage_video);
    }

  }

  /**
   * Switches to preview mode and initializes/resets the views and values accordingly.
   */
  private void switchToPreviewMode() {

    //Changing Orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    Log.d(TAG, "switchToPreviewMode() called");
    findViewById(R.id.guideImageView)
      .setVisibility(View.GONE);

    // Set flag to preview mode
    screenMode = ScreenMode.PREVIEW;

    updateTitle();

    // Hide flash button
    flashButton.setVisibility(View.INVISIBLE);
    flashTextView.setVisibility(View.INVISIBLE);

    // Camera and recorder are released before the VideoView loads the file, so playback is not
    // competing for them.
    shutdown();

    // Show/hide respective panels
    showCaptureControls(false);
    // showPreviewControls creates a new VideoView, so setMediaResource has to come after it to
    // load the file into the view on screen.
    showPreviewControls(true);

    setMediaResource();
    mVideoViewBlind.setVisibility(View.VISIBLE);
    mediaControllerContainer.setVisibility(View.GONE);

    //Get the recorded video thumbnail and display it.
    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    if (thumb != null) {
      thumbnailContainerLayout.setVisibility(View.VISIBLE);
      videoThumbnailImageView.setImageBitmap(getSquareImage(thumb));
    }

    // Set thumb text
    thumbNameTextView.setText(getThumbnailText());
  }

  /**
   * Scales the bitmap to a square whose side is its longer edge, stretching the shorter one.
   * Example: 512x384 becomes 512x512.
   */
  public static Bitmap getSquareImage(Bitmap img) {
    int w = img.getWidth();
    int h = img.getHeight();

    int t = (h <= w) ? w : h;

    Bitmap sqrBmp = Bitmap.createScaledBitmap(img, t, t, true);

    return sqrBmp;
  }

  /**
   * Shows the camera surface view and the recording button if true; hides otherwise
   *
   * @param setToVisible
   */

  private void showCaptureControls(boolean setToVisible) {

    if (setToVisible) {
      counterContainerLayout.setVisibility(View.VISIBLE);
      // The surface is looked up again, and its callback re-registered, because releaseInstances
      // may have cleared the reference.
      surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
      surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      initSuccessful = false;

      surfaceView.setVisibility(View.VISIBLE);
      captureButton.setVisibility(View.VISIBLE);
    } else {

          /*
           * Hide video capture controls because the user is in
           * preview mode.
           */
      try {
        // Hiding is wrapped because the views may be missing; failures are only logged.
        counterContainerLayout.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
      } catch (Exception e) {
        log.e(TAG, "showCaptureControls: ", e);
      }

    }
  }

  /**
   * Shows the preview controls (video thumbnail, play button, and
   * use and retake buttons) and preview mode if true; hides otherwise
   *
   * @param setToVisible
   */
  private void showPreviewControls(boolean setToVisible) {
    if (setToVisible) {
      videoViewBaseContainer.setVisibility(View.VISIBLE);
      // In preview-only mode, the use and retake buttons stay hidden.
      if (!previewOnlyMode) {
        useRetakeButtonContainerLayout.setVisibility(View.VISIBLE);
      }
      previewPlayButton.setVisibility(View.VISIBLE);
      // A new VideoView replaces any earlier one, so listeners set on the old view are not carried
      // over.
      previewVideoView = getVideoView();
      videoViewContainerLayout.removeAllViews();
      videoViewContainerLayout.addView(previewVideoView);
    } else {
      videoViewBaseContainer.setVisibility(View.GONE);
      useRetakeButtonContainerLayout.setVisibility(View.GONE);
      previewPlayButton.setVisibility(View.GONE);
    }
  }


  // Starts playback of the recorded video

  private void previewMedia() {

    // In fullscreen configuration, the panel turns transparent and the buttons are hidden while
    // the video plays.
    if (getString(R.string.show_fullscreen_cam).toLowerCase().trim().equals("yes")) {
      controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this,
        R.color.transparent_color));
      useRetakeButtonContainerLayout.setVisibility(View.GONE);
      previewPlayButton.setVisibility(View.GONE);
    }

    videoViewBaseContainer.setVisibility(View.VISIBLE);

    // Start playback
    int previewLength = previewVideoView.getCurrentPosition();
    // Playback continues from the current position, which is 1 ms after setMediaResource or
    // wherever a seek left it.
    previewVideoView.start();
    thumbnailContainerLayout.setVisibility(View.GONE);
    mediaControllerContainer.setVisibility(View.VISIBLE);
    mPlayControllerButton.setImageResource(R.drawable.ic_pause);
    updateProgressBar();

    // On completion, the idle preview returns only in fullscreen configuration; otherwise the
    // controls stay on the last frame.
    previewVideoView.setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        if (getString(R.string.show_fullscreen_cam).toLowerCase().trim().equals("yes")) {
          mediaControllerContainer.setVisibility(View.GONE);
          stopVideoPlayback();
        }
      }
    });
  }

  private void playVideo() {
    previewVideoView.resume();
  }

  // Stopping Video Player
  private void stopVideoPlayback() {
    // pause() removes the progress loop only when the video is playing, so it is removed again
    // here for the case where it is not.
    pause();

    mHandler.removeCallbacks(updateTimeTask);
    thumbnailContainerLayout.setVisibility(View.VISIBLE);
    controlPanelContainerLayout.setBackgroundColor(ContextCompat.getColor(VideoCaptureLandscapeActivity.this, R.color.app_background));
    previewVideoView.setMediaController(null);
    mVideoViewBlind.setVisibility(View.VISIBLE);
    mediaControllerContainer.setVisibility(View.GONE);
    mToolbarView.setVisibility(View.VISIBLE);
    if (!previewOnlyMode) {
      useRetakeButtonContainerLayout.setVisibility(View.VISIBLE);
    }
    previewPlayButton.setVisibility(View.VISIBLE);
    previewPlayButton.setVisibility(View.VISIBLE);
    mediaControllerContainer.setVisibility(View.GONE);
    thumbnailContainerLayout.setVisibility(View.VISIBLE);
    if (usePhotoButton != null) {
      // Accessibility focus moves to the Use button once playback ends.
      usePhotoButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
  }

  private void setMediaResource() {
    videoViewBaseContainer.setVisibility(View.VISIBLE);
    // Loads the recorded file and shows its first frame behind the idle overlay, with the playback
    // controls hidden.
    previewVideoView.setVideoPath(outputFile.getPath());
    previewVideoView.seekTo(1);
    mVideoViewBlind.setVisibility(View.VISIBLE);
    mediaControllerContainer.setVisibility(View.GONE);
    mToolbarView.setVisibility(View.VISIBLE);
  }

  /* ===============================HELP OVERLAY ================================================================================= */

  protected void launchHelpOverlay(View v) {
    Log.i("information", "helpOverlay");

    String detail = SDKConfigurator.isVideo3DMode() ? getString(R.string.threeD) : getString(R.string.video);
    AnalyticsUtility.postEvent(AnalyticsEventType.VIDEO.getDesc() + "_Overlay_Appeared", AnalyticsEventType.NULL.getDesc());

    // The static flag stops a second overlay from opening while one is already showing.
    if (!isOverlayIsShowing()) {
      setOverlayIsShowing(true);
      Intent intent = new Intent(this, HelpOverlayActivityLand.class);
      startActivity(intent);
    }
  }


  /**
   * Closes the camera.
   */
  public void closeCamera() {
    if (camera != null) {
      // The preview stops, the callback is cleared, and the camera is locked back from the
      // recorder before it is released. The handle is set to null so initRecorder reopens the
      // camera.
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.lock();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onRequestToStopPlayback() {
    // Callback from iRequestStopVideoPlayback; it returns preview to the idle state.
    stopVideoPlayback();
  }

  @Override
  public void setResult() {
    Intent result = new Intent();

    // Returns recorded video information back to the caller
    result.putExtra(RESULT_CAPTURED_VIDEO_ITEM, recordedVideoItem);
    Log.i(TAG, "setResult: returned VideoItem " + recordedVideoItem);

    // The item gets its location, bit rate in kb/s, reported resolution, duration and size after
    // it is put in the Intent but before setResult and the collection calls.
    recordedVideoItem.setLatitude(latLong.getLatitude());
    recordedVideoItem.setLongitude(latLong.getLongitude());
    // Example: 10,000,000 bps is reported as 10000 kb/s.
    recordedVideoItem.setVideoBitRate(outputBitRate / 1000);
    recordedVideoItem.setVideoBitRateUnit("kb/s");
    recordedVideoItem.setVideoResolution(desiredWidth + "x" + desiredHeight);
    // Whole seconds, with anything under one second reported as 1. Example: 7450 ms gives 7, and
    // 600 ms gives 1.
    recordedVideoItem.setVideoDuration(getVideoDuration() < 1000 ? 1 : getVideoDuration() / 1000);
    recordedVideoItem.setVideoSize(VideoCaptureUtils.getFileSize(outputFile.getPath()) * 1024);

    setResult(RESULT_OK, result);

    // For a passed-in video, the collection handler is told only when the user retook it; the new
    // item replaces the original, whose file is then deleted. Using a passed-in video without a
    // retake saves nothing. A fresh capture is added to the collection.
    if (launchedInRetakeMode) {
      if (userSelectedRetake && originalVideoItemBeforeRetake != null) {
        if (SDKConfigurator.getVideoCollectionHandler() != null) {
          SDKConfigurator.getVideoCollectionHandler().retakeVideo(originalVideoItemBeforeRetake, recordedVideoItem);
        }
        boolean deleteResult = new File(originalVideoItemBeforeRetake.getVideoPath()).delete();
        Log.i(TAG, "setResult: deleted old video file from file system: " + deleteResult);
      }
    } else {
      if (SDKConfigurator.getVideoCollectionHandler() != null) {
        SDKConfigurator.getVideoCollectionHandler().saveVideoToCollection(recordedVideoItem);
      }
    }
    finish();
  }

  private int getVideoDuration() {
    // Reads the length in milliseconds from the current output file.
    return getVideoDuration(this, Uri.fromFile(new File(outputFile.getPath())));
  }

  /**
   * Sets the result for the video capture activity to PERMISSIONS_DENIED (3332)
   */
  private void setPermissionDeniedResult() {
    // The caller sees resultCode 3332 and gets no data Intent.
    setResult(RESULT_PERMISSIONS_DENIED);
    finish();
  }

  /**
   * Are audio permissions optional?
   *
   * @return
   */
  protected boolean audioOptional() {
    // False when there is no intent or no extra.
    boolean result = false;
    if(getIntent() != null) {
      result = getIntent().getBooleanExtra(INTENT_AUDIO_OPTIONAL, false);
    }
    return result;
  }

  /**
   * Are all permissions granted but audio permissions?
   * @return
   */
  private boolean allPermissionsButAudioGranted() {
    // True only when audio is denied while camera and location are both granted.
    return (!onPermission.If(Manifest.permission.RECORD_AUDIO) &&
      (onPermission.If(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})));
  }

  private void checkForVideoInIntent() {
    // A VideoItem extra puts the screen into retake mode and reads the preview-only flag; without
    // one, recordedVideoItem is cleared.
    if (getIntent() != null && getIntent().getExtras() != null
      && getIntent().getExtras().getSerializable(CAPTURED_VIDEO_INTENT_KEY) != null) {
      recordedVideoItem = (VideoItem) getIntent().getExtras().getSerializable(CAPTURED_VIDEO_INTENT_KEY);
      launchedInRetakeMode = true;
      previewOnlyMode = getIntent().getExtras().getBoolean(INTENT_PREVIEW_MODE, false);
    } else {
      recordedVideoItem = null;
    }
    if (recordedVideoItem != null &&
      recordedVideoItem.getVideoPath() != null) {
      outputFile = new File(recordedVideoItem.getVideoPath());
      // Preview mode opens only when the passed-in path points to a file that exists.
      if (outputFile != null && outputFile.exists())
        switchToPreviewMode();
    }
  }

  /**
   * Updates the title for the activity depending on the mode.
   */
  protected void updateTitle() {
    // The header text depends on both the screen mode and 3D configuration.
    if (screenMode.equals(ScreenMode.CAPTURE)) {
      ((TextView) findViewById(R.id.video_capture_Header)).setText(getResources().getString(SDKConfigurator.isVideo3DMode() ? R.string.take_video_3d_header : R.string.take_video_header));

    } else if (screenMode.equals(ScreenMode.PREVIEW)) {
      ((TextView) findViewById(R.id.video_capture_Header)).setText(getResources().getString(SDKConfigurator.isVideo3DMode() ? R.string.view_video_3d_header : R.string.view_video_header));
    }
  }

  @Override
  public void onBackPressed() {
    if (previewHintImage != null) {
      previewHintImage.setVisibility(View.GONE);
    }

    // Back acts in steps: it first stops playback; then, in 3D, it leaves the scrub view;
    // otherwise it asks before leaving, or leaves directly in preview-only mode.
    if (previewVideoView != null && previewVideoView.isPlaying()) {
      stopVideoPlayback();
    } else if (isVideoFor3D() && gestureLayout.getVisibility() == View.VISIBLE) {
      show3DPreview(false);
      stopVideoPlayback();
    } else {
      if (!previewOnlyMode) {
        promptToExitVideoCapture();
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Presents an "Are you sure?" dialog to the user for pressing the 'Back' button
   * while in video capture.
   */
  private void promptToExitVideoCapture() {
    AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

    // Yes leaves through the default Back handling, which finishes the activity without setting a
    // result.
    alertBox.setPositiveButton(getString(R.string.text_yes),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Leaving after a retake deletes the new recording's file. The original file is
          // untouched because only setResult deletes it.
          if (userSelectedRetake) {
            if (outputFile != null) {
              boolean outputDeleted = outputFile.delete();
              log.d(TAG, "outputDeleted: " + outputDeleted);
            }
          }
          VideoCaptureLandscapeActivity.super.onBackPressed();
        }
      });

    alertBox.setNegativeButton(getString(R.string.text_no),
      new DialogInterface.OnClickListener() {
        // No only closes the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
      });

    alertBox.setMessage(getString(R.string.video_capture_back_button_warning_message));
    alertBox.create().show();
  }

  /**
   * Returns the appropriate text to display on the thumb nail for the Video
   *
   * @return
   */
  protected String getThumbnailText() {
    // The 3D label comes from resources; the normal label adds " 1" to the video text.
    if (isVideoFor3D()) {
      return getString(R.string.video_3d_text);
    } else {
      return getString(R.string.video_text) + " 1";
    }
  }

  /**
   * Creates a video view that fills its parent.
   */
  private VideoView getVideoView() {
    VideoView preview = new VideoView(this);
    preview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // This second parameter set replaces the first; aligning to all four parent edges fills the
    // RelativeLayout container.
    RelativeLayout.LayoutParams layoutParams = new
      RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    preview.setLayoutParams(layoutParams);

    return preview;
  }

  /**
   * Static accessors for the flag shared by every instance, used by launchHelpOverlay and
   * onResume.
   */
  public static boolean isOverlayIsShowing() {
    return overlayIsShowing;
  }

  public static void setOverlayIsShowing(boolean overlayIsShowingFlag) {
    overlayIsShowing = overlayIsShowingFlag;
  }

  public VideoItem getRecordedVideoItem() {
    return recordedVideoItem;
  }

  /**
   * Delegates to the SDK-wide 3D setting, so every check in this activity follows the global
   * configuration.
   */
  protected boolean isVideoFor3D() {
    return SDKConfigurator.isVideo3DMode();
  }
}
