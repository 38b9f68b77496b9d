/*
 * Plays a video ad full screen from a URL given in the intent, inside a ClosableLayout whose close
 * button is hidden. Completion of the video reports closed and finishes. A player error, an
 * exception while setting up playback or a missing network reports failed and finishes. The back
 * key is ignored, onPause and onResume pause and restart the VideoView, and onDestroy gives up
 * audio focus.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brarotra.sdk.internal.common.BaseBraroTraActivity;
import com.brarotra.sdk.internal.common.ads.views.ClosableLayout;
import com.brarotra.sdk.internal.common.ads.views.CloseListener;
import com.brarotra.sdk.internal.utils.Logger;
import com.brarotra.sdk.internal.utils.NetworkUtils;

public class BraroTraVideoActivity extends BaseBraroTraActivity {
    private static final String TAG = BraroTraVideoActivity.class.getName();

    public static final String EXTRA_VIDEO_URL = TAG + ".video_url";

    private String videoUrl;
    private ClosableLayout closableLayout;
    private VideoView videoView;
    RelativeLayout container;

    public static void start(Context context, String videoUrl, IBraroTraActivityListener iBraroTraActivityListener) {
        Intent i = new Intent(context, BraroTraVideoActivity.class);
        i.putExtra(EXTRA_VIDEO_URL, videoUrl);

        start(context, i, iBraroTraActivityListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        closableLayout = new ClosableLayout(this, new CloseListener() {
            @Override
            public void onCloseClicked() {
                BraroTraVideoActivity.this.notifyClosed();
                BraroTraVideoActivity.this.finish();
            }
        });

        videoView = new VideoView(this);
        // The close button is hidden for the whole playback, and nothing in this class shows it
        // again.
        closableLayout.setCloseButtonVisible(false);

        // Watching the video to the end counts as closing the ad.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                BraroTraVideoActivity.this.notifyClosed();
                BraroTraVideoActivity.this.finish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                BraroTraVideoActivity.this.notifyFailed();
                BraroTraVideoActivity.this.finish();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener, and closed is not reported as
                // well.
                return true;
            }
        });

        try {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            // onCreate keeps running after this, because finish only takes effect once it returns.
            notifyFailed();
            finish();
        }

        container = new RelativeLayout(this);
        // The video spans the full width, keeps its own height and is centred in the container.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(videoView, lp);
        closableLayout.addView(container);

        setContentView(closableLayout);
        // The network is checked after playback has been started; shown is reported only when a
        // network is available.
        if (NetworkUtils.isNetworkAvailable(this)) {
            notifyShown();
        } else {
            Logger.log("No network available.");
            notifyFailed();
            finish();
        }
    }

    /**
     * The back key does nothing, so the user cannot leave before the video ends or fails.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Gives up any audio focus the player holds; failures here are only printed, so
            // teardown is not affected.
            AudioManager am = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
            if(am != null){
                am.abandonAudioFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // resume followed by start picks up playback again when the activity returns to the
        // foreground.
        videoView.resume();
        videoView.start();
        super.onResume();
    }
}
