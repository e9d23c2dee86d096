package com.belremex.standin.videochat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;

/**
 * Stand-in for the video chat service's call screen, which can't be had here: it shows the guest
 * call link the deep link carried and the agent who invited the user. It places no call.
 */
public class VideoChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(getString(R.string.video_chat_stand_in,
                Utility.getPreferences(this).getString(Utility.DEEP_LINK_AGENT_FIRST_NAME, ""),
                Utility.getPreferences(this).getString(Utility.DEEP_LINK_SIGHT_CALL_URL, "")));
        setContentView(text);
    }
}
