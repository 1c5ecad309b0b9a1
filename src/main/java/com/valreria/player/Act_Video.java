/*
 * Plays one item full screen, identified by the "ext_url" extra. onCreate looks up a "down" row
 * for that url, and a finished download (status 1) makes playback use the local path. Otherwise
 * the url is streamed through HttpProxyCacheServer, and its cache callbacks update the seek bar's
 * secondary progress. Each onResume loads the saved PlaybackState and, if a position is stored,
 * asks whether to resume before startPlayback runs, which also records the item in play history.
 * playbackState is first set in onResume, and the prepared listener, onBackPressed and onPause
 * read it, saving the position on back press and when the screen turns off.
 */
package com.valreria.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mivanix.wp.R;
import com.mivanix.wp.api.WpApplication;
import com.valreria.register.data.ConfirmDialog;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.db.PlaybackState;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Act_Video extends AppCompatActivity implements CacheListener {
    private VideoView videoView;
    public MediaController mediaController;
    AppCompatImageView closeButton;
    ProgressBar progressBar;
    String videoUrl;
    String videoLabel;
    List<DownloadItem> downloads = new ArrayList<>();
    /**
     * True only when the first matching "down" row has status 1; videoUrl then holds that local
     * path instead of the remote url.
     */
    Boolean hasLocalFile = false;

    public PlaybackState playbackState;

    /**
     * Hides the status and navigation bars in immersive mode and hides the close button with them.
     */
    private void hideSystemUi() {
        closeButton.setVisibility(View.GONE);
        View decor = getWindow().getDecorView();
        int options = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(options);
    }

    /**
     * Keeps the layout flags so content does not resize, but lets the bars show and shows the
     * close button again.
     */
    private void showSystemUi() {
        closeButton.setVisibility(View.VISIBLE);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    private void startPlayback() {
        // Made only once, so later onResume calls reuse the same controller.
        if (mediaController==null) {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        if (hasLocalFile == false) {
            try {
                HttpProxyCacheServer proxy = WpApplication.getVideoProxy(Act_Video.this);
                // Registers this activity for cache progress on the remote url, then plays the
                // proxy's local url instead of the remote one.
                proxy.registerCacheListener(Act_Video.this, videoUrl);
                String proxyUrl = proxy.getProxyUrl(videoUrl);
                videoView.setVideoPath(proxyUrl);
                videoView.start();
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                progressBar.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        } else {
            videoView.setVideoPath(videoUrl);
            videoView.start();
        }

        DownloadDao downloadDao = new DownloadDao(getBaseContext());
        downloadDao.open();
        // The history row uses the original "ext_url" extra, not videoUrl, so a local file is
        // still recorded under its remote url; every start replaces that row with the current
        // time.
        downloadDao.savePlayItem(new DownloadItem(getIntent().getExtras().getString("ext_url"), "", videoLabel, System.currentTimeMillis(), getIntent().getExtras().getString("ext_namepost"), 0, 0, 0));
        downloadDao.close();


        videoView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Saves the current position under playbackState's url; playbackState is set in onResume,
        // which runs before the user can press back.
        super.onBackPressed();
        playbackState.position = videoView.getCurrentPosition();
        DatabaseHelper helper = new DatabaseHelper(getBaseContext());
        helper.open();
        helper.savePlaybackState(playbackState);
        helper.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        videoUrl = getIntent().getExtras().getString("ext_url");
        videoLabel = getIntent().getExtras().getString("ext_lable");
        setContentView(R.layout.act_video);

        DownloadDao downloadDao = new DownloadDao(this);
        downloadDao.open();
        // Quotes are doubled because the clause is used as raw SQL, e.g. it's becomes 'it''s'.
        downloads = downloadDao.queryDownloads("url = '" + String.valueOf(videoUrl).replace("'", "''") + "'");
        downloadDao.close();

        // Prefer an already downloaded local file over streaming
        if (downloads.size() > 0) {
            // The first row wins; only a finished download has a usable file, anything else streams.
            if (downloads.get(0).downloadStatus == 1) {
                hasLocalFile = true;
                videoUrl = downloads.get(0).localPath;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        videoView = (VideoView) findViewById(R.id.videoView);
        closeButton = (AppCompatImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        hideSystemUi();

        ImageView imageView = (ImageView) findViewById(R.id.img_music);
        // The music image shows when "mp3" appears anywhere in the path, ignoring case, e.g.
        // "/x/song.MP3".
        if (videoUrl.toLowerCase().contains("mp3")) {
            imageView.setVisibility(View.VISIBLE);
        }



        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks to the saved position, which is 0 for a fresh start; playback is started
                // here only for position 0, and the progress bar is hidden once preparation
                // finishes.
                videoView.seekTo(playbackState.getPosition());

                if (playbackState.getPosition() == 0) {
                    videoView.start();
                }

                progressBar.setVisibility(View.GONE);

                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override

                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Re-anchors the controller when the video size changes so the controls
                        // stay placed on the resized view.
                        mediaController.setAnchorView(videoView);
                    }
                });

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starting again on completion makes the item loop.
                mp.start();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // isInteractive exists from API 20; older versions use isScreenOn. The position is saved
        // and playback paused only when the screen is off; a pause with the screen on saves
        // nothing here.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = powerManager.isInteractive();

        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        if (isScreenOn == false){

            playbackState.position = videoView.getCurrentPosition();
            DatabaseHelper helper = new DatabaseHelper(getBaseContext());
            helper.open();
            helper.savePlaybackState(playbackState);
            helper.close();
            videoView.pause();
        }

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        if (hasCapture) {
            Toast.makeText(this, "true", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "false", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DatabaseHelper helper = new DatabaseHelper(this);
        helper.open();
        // The state is keyed by videoUrl, so a downloaded item's position is stored under its
        // local path, not the remote url.
        List<PlaybackState> result = helper.queryPlaybackStates("url = '" + String.valueOf(videoUrl).replace("'", "''") + "'");
        helper.close();
        if (result.size() > 0) {
            playbackState = result.get(0);
        } else {
            playbackState = new PlaybackState(videoUrl, 0, 0);
        }

        // A saved nonzero position opens a dialog. Confirming keeps that position, and cancelling
        // resets it to 0; both then call startPlayback.
        if (playbackState.position != 0) {

            new ConfirmDialog(Act_Video.this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    startPlayback();
                }

                @Override
                public void onCancel() {
                    playbackState = new PlaybackState(videoUrl, 0, 0);
                    startPlayback();
                }
            },"قبلا تماشا کرده اید آیا مایل به تماشای ادامه هستید","ادامه","شروع مجدد").show();
        } else {
            startPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus hides the system bars again; losing it, for example to a dialog, shows the
        // bars and the close button.
        if (hasFocus) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // Looks up the platform MediaController's "mediacontroller_progress" seek bar by resource
        // name in the "android" package and sets its secondary progress to the cached percentage.
        final int secondaryProgressId = getResources().getIdentifier("mediacontroller_progress", "id", "android");
        SeekBar seekBar = (SeekBar) mediaController.findViewById(secondaryProgressId);
        seekBar.setSecondaryProgress(percentsAvailable);
    }
}
