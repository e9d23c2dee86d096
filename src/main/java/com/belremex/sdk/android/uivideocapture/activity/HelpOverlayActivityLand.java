package com.belremex.sdk.android.uivideocapture.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.uivideocapture.R;
import com.belremex.sdk.android.uivideocapture.VideoCaptureUtils;

/**
 * A simple full screen help overlay activity for landscape mode.
 * It either loops a help video or shows the static help layout.
 */

public class HelpOverlayActivityLand extends LogSupportActivity {
	private static final String TAG = "HelpOverlayActivityLand";
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A resource flag picks the layout: true loops the help video, false shows the static help
		// layout with no video setup.
		boolean isVideoLayout = getResources().getBoolean(R.bool.guided_video_overlay);
		if(isVideoLayout){
			setContentView(R.layout.activity_help_overlay_land_new);
			//hide the title bar
			setTitle("");
			// The proceed button stays disabled until the video has played through once, which
			// sets the first-time flag.
			if(VideoCaptureUtils.getFirstTimeVideoFlag(this)){
				//if video overlay playing for first time then disable the button
				findViewById(R.id.video_help_overlay_proceed_button).setEnabled(false);
			}
			//setup the video playing
			videoView = (VideoView)findViewById(R.id.help_animation_video);
			// Builds a resource URI from this package and the raw video id, so the bundled file
			// plays without a path on disk.
			Uri videoUri = Uri.parse("android.resource://" + getPackageName()+ "/" + R.raw.video_help_overlay);
			videoView.setVideoURI(videoUri);
			//set listener on the video view
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					//play the video
					videoView.start();
				}
			});
			// Each completion saves the flag again, enables the button and restarts from 0, so the
			// video loops until the activity ends.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					//set the first time flag only when the video is played
					VideoCaptureUtils.saveFirstTimeFlag(HelpOverlayActivityLand.this);
					//once video played, enable the button
					findViewById(R.id.video_help_overlay_proceed_button).setEnabled(true);
					//play the video again
					videoView.seekTo(0);
					videoView.start();
				}
			});
		}else{
			setContentView(R.layout.activity_help_overlay_land);
		}
	}

	/**
	 * Takes a View to match the click-handler signature; the view is ignored.
	 */
	public void closeHelpOverlayActivityLand(View view) {
		finish();
	}
}
