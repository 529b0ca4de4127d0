/*
 * Builds a black full-screen layout in code, with a VideoView filling it and a centred spinner
 * above it, then attaches a MediaController and three playback listeners before handing the parsed
 * URL to the VideoView. Playback starts only from the prepared callback, which also hides the
 * spinner. The activity's lifecycle drives the player: onPause pauses it and onDestroy stops it.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

/**
 * Full-screen player for the video at the "VIDEO_URL" extra. With "SHOW_LOADING" set, a spinner
 * shows until the video is ready. The activity closes when the video ends or fails, or when there
 * is no URL.
 */
public class VideoPlayer extends Activity {
    private static final String logTag = VideoPlayer.class.getSimpleName();

    public static final String VIDEO_URL = "VIDEO_URL";
    public static final String SHOW_LOADING = "SHOW_LOADING";

    private VideoView videoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(VIDEO_URL);
        // A missing or empty URL finishes before any view is built, so videoView stays null.
        if (Util.isNullOrEmpty(url)) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);

        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        progressBar = new ProgressBar(this);
        // Without the extra, the spinner is GONE and takes no part in layout.
        progressBar.setVisibility(getIntent().getBooleanExtra(SHOW_LOADING, false) ? View.VISIBLE : View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(root);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Nothing calls start() until the video is prepared, so the spinner covers the whole load
        // time.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e(logTag, "Error playing video " + what + "/" + extra);
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called as well.
                return true;
            }
        });

        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This check covers the early finish for a missing URL.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stopping here releases the player held by the VideoView.
            videoView.stopPlayback();
        }
    }
}
