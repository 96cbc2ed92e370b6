/*
 * Compound view that streams audio from a URL with a play/pause button, a seek bar and a status
 * line. load releases any earlier player, creates a new MediaPlayer and prepares it
 * asynchronously. onPrepared then enables the button, and clicks toggle between play and pause.
 * While playing, a Runnable re-posts itself every 150 ms to move the seek bar, in whole seconds,
 * and to show the remaining time. stop releases the player and resets the controls, and a drag on
 * the seek bar is applied only while audio is playing.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.M2ALog;

public class AudioPlayer extends RelativeLayout
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = AudioPlayer.class.getName();

    // members
    private MediaPlayer mp = null;
    /**
     * The Handler is bound to the thread that constructs the view, so the seek-bar runnable runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private SeekBar seekbar;
    private ImageButton btnPlay;

    public AudioPlayer(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_player, this, true);
        this.seekbar = (SeekBar)findViewById(R.id.progress);
        this.seekbar.setOnSeekBarChangeListener(this);
        this.btnPlay = (ImageButton)findViewById(R.id.button_playpause);
        this.btnPlay.setOnClickListener(onPlayPauseClick);
        // The constructor starts from the stopped state, so the button is disabled and the status
        // is empty until something is loaded and prepared.
        this.stop();
    }

    public void load(String url, String title) {
        M2ALog.d(TAG, "Loading: " + url);
        // Releasing first means at most one MediaPlayer is held by this view.
        this.stop();

        this.setTextStatus("Loading");
        try {
            this.mp = new MediaPlayer();
            this.mp.setDataSource(url);
            this.mp.setOnCompletionListener(this);
            this.mp.setOnPreparedListener(this);
            this.mp.setOnBufferingUpdateListener(this);
            this.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and the play button stays disabled from stop until
            // onPrepared enables it.
            mp.prepareAsync();
        } catch (Exception ex) {
            Log.e("Mediaplayer error: " + ex.getMessage());
            // On failure the status shows the message and the play button remains disabled.
            this.setTextStatus("Error: " + ex.getMessage());
        }
    }

    private void pause() {
        if (this.mp != null) {
            this.mp.pause();
        }
        this.btnPlay.setImageResource(R.drawable.ico_play);
        this.setTextStatus(this.getResources().getString(R.string.audio_paused));
        this.seekbar.setEnabled(false);
    }

    public void stop() {
        // stop reuses pause for the icon and seek-bar reset, then overwrites pause's status text
        // with an empty one.
        this.pause();

        if (this.mp != null) {
            this.mp.release();
            this.mp = null;
        }

        this.btnPlay.setEnabled(false);
        this.btnPlay.setImageResource(R.drawable.ico_play);
        this.setTextStatus("");
        this.seekbar.setProgress(0);
    }

    // play audio (restart)
    private void play() {
        if (this.mp != null) {
            this.mp.start();
        }

        // set timer for seekbar
        this.handler.post(runnable);
        this.seekbar.setEnabled(true);
    }

    // implemented events
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // A value of 100% is not shown, so the last buffering text stays until another status
        // replaces it.
        if (percent < 100) {
            Log.d(TAG, "Buffering: " + percent + "%");
            this.setTextStatus(this.getResources().getString(R.string.audio_buffering) + percent + "%");
        }
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        M2ALog.d(TAG, "Mediaplayer onCompletion called");
        this.btnPlay.setImageResource(R.drawable.ico_play);
    }

    public void onPrepared(MediaPlayer mediaplayer) {
        M2ALog.d(TAG, "Mediaplayer onPrepared called");
        this.setTextStatus(this.getResources().getString(R.string.audio_paused));
        this.btnPlay.setEnabled(true);
    }

    public void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean bool) {
        // called also if set programmatically
    }

    // events
    View.OnClickListener onPlayPauseClick = new View.OnClickListener() {
        public void onClick(View v) {
            // This dereferences mp without a check and relies on the button being enabled only
            // between onPrepared and stop, when mp is set.
            if (mp.isPlaying()) {
                pause();
            } else {
                btnPlay.setImageResource(R.drawable.ico_pausa);
                play();
            }
        }
    };

    View.OnClickListener onStopClick = new View.OnClickListener() {
        public void onClick(View v) {
            stop();
        }
    };

    // controls seekbar animation
    final Runnable runnable = new Runnable() {
        public void run() {
            if (mp != null && mp.isPlaying()) {
                try {
                    // Positions are in milliseconds and are cut to whole seconds. For example,
                    // 65000 of 185000 ms gives max 185, progress 65 and a status of "2:00".
                    int current = mp.getCurrentPosition() / 1000;
                    int total   = mp.getDuration() / 1000;
                    seekbar.setMax(total);
                    seekbar.setProgress(current);
                    setTextStatus(secondsToString(total - current));
                } catch (Exception ex) {
                    Log.e(TAG, "Error setting AV seek bar: " + ex.getMessage());
                }
                // The loop repeats every 150 ms until the player stops playing.
                handler.postDelayed(runnable, 150);
            }
        }
    };

    // ui helpers
    public void setTextStatus(String str) {
        ((TextView)findViewById(R.id.text)).setText(str);
    }

    private static String secondsToString(int pTime) {
        // 125 seconds formats as "2:05", with the seconds padded to two digits.
        return String.format("%d:%02d", pTime / 60, pTime % 60);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // the only onseekbar event to handle
        Log.d(TAG, "Seekbar onStopTrackingTouch: " + seekBar.getProgress());
        if (this.mp == null) {
            return;
        }
        // A drag made while paused is not applied. seekTo takes milliseconds, hence the seconds
        // are multiplied by 1000.
        if (this.mp.isPlaying()) {
            this.mp.seekTo(seekBar.getProgress() * 1000);
        }
    }
}
