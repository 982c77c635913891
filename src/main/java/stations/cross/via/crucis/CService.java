/*
 * Plays one packaged audio track from a started service and drives a play button, a time label and
 * a seek bar taken from the Audio class's static view fields. onCreate builds the shared
 * MediaPlayer, and onStartCommand then wires the views and listeners, so Audio's views must exist
 * before the service is started. A press prepares the track asynchronously and starts it once it
 * is ready. A static handler reposts a runnable every 100 ms to refresh the views, and pause,
 * completion, seek-bar drags and onDestroy cancel it.
 */
package stations.cross.via.crucis;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CService extends Service implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Static so the static runnable and every instance method post to and cancel the same callback
     * queue.
     */
    static Handler handler = new Handler();
    // Refreshes the time label and seek bar every 100 ms while playing
    static Runnable progressRunnable = new Runnable() {
        public void run() {
            // Any exception, such as a cleared weak reference returning null, skips the repost
            // below and so ends the refresh loop.
            try {
                long duration = mediaPlayer.getDuration();
                long currentPosition = mediaPlayer.getCurrentPosition();
                timeText.get().setText(TimeUtils.formatTime(currentPosition) + "/" + TimeUtils.formatTime(duration));
                int currentProgress = TimeUtils.positionToPercent(currentPosition, duration);
                seekBar.get().setProgress(currentProgress);
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Static so the static runnable can read the position without an instance.
     */
    public static MediaPlayer mediaPlayer;
    public static WeakReference<TextView> timeText;
    public static WeakReference<SeekBar> seekBar;
    private WeakReference<ImageButton> playButton;
    /**
     * Marks a paused track so the next press resumes it instead of reloading from the start;
     * completion leaves it false.
     */
    private boolean paused = false;

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null view from Audio makes the listener calls in setUpViews throw.
        setUpViews();
        super.onStart(intent, startId);
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        super.onCreate();
    }

    private void setUpViews() {
        playButton = new WeakReference<>(Audio.playButton);
        timeText = new WeakReference<>(Audio.timeText);
        seekBar = new WeakReference<>(Audio.seekBar);
        seekBar.get().setOnSeekBarChangeListener(this);
        playButton.get().setOnClickListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startProgressUpdates(){
        try {
            handler.postDelayed(progressRunnable, 100);
        } catch (Exception e){}
    }

    public void startPlayback(){
        try {
            // Returns the player to idle so setDataSource is allowed again after an earlier play
            // or completion.
            mediaPlayer.reset();
            Uri trackUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.track);
            mediaPlayer.setDataSource(this,trackUri);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();
                        startProgressUpdates();
                    } catch (Exception e) {
                        Log.i("EXCEPTION", "" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Leaves paused false, so the next press goes through startPlayback and reloads the track.
        seekBar.get().setProgress(0);
        handler.removeCallbacks(progressRunnable);
        playButton.get().setBackgroundResource(R.drawable.btn_play);
    }

    @Override
    public void onClick(View v) {
        // Three states: playing pauses, paused resumes, and anything else (first press or after
        // completion) loads the track anew.
        if(v.getId()==R.id.btnPlay) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                handler.removeCallbacks(progressRunnable);
                playButton.get().setBackgroundResource(R.drawable.btn_play);
            } else if (paused) {
                mediaPlayer.start();
                paused = false;
                startProgressUpdates();
            } else if (!mediaPlayer.isPlaying()) {
                startPlayback();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh while dragging so the loop does not pull the thumb back to the playing
        // position.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        int duration = mediaPlayer.getDuration();
        // For example, 50 on a 185400 ms track becomes 92000 ms.
        int position = TimeUtils.progressToPosition(seekBar.getProgress(), duration);
        mediaPlayer.seekTo(position);
        // Restarts the 100 ms refresh after the seek.
        startProgressUpdates();
    }
}
