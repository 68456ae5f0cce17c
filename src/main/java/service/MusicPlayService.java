/*
 * Wraps one MediaPlayer whose lifetime matches the service: onCreate builds it and hands its audio
 * session to the equalizer and visualizer, and onDestroy saves the queue and releases it last.
 * open resets the player and prepares a track asynchronously. Until onPrepared sets prepared,
 * setPlaying, seekTo and setTempo only record playWhenReady, startPosition and the tempo, and
 * onPrepared then applies them. Volume fades are delayed steps on the main-thread handler, and
 * open, setPlaying and onDestroy clear all pending steps so that a stale fade cannot act on a
 * newer track.
 */
package service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.entity.Music;

import app.player.ShakeManager;
import app.util.MusicPreferences;
import common.Logger;
import equalizer.EqualizerManager;
import lyric.StatusBarLyricWindow;
import effect.VisualizerManager;
import player.PlayerController;

/**
 * The playback service: it owns the MediaPlayer and plays what PlayerController hands it, telling it when a
 * track ends. While it runs, the screen going off opens the lock screen (LockActivity) if the setting is on
 * and a song is loaded, and the status-bar lyric window follows the playing track.
 */
public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Number of steps in a fade; fade posts FADE_STEPS + 1 volume updates, the first at the start
     * share and the last at the target.
     */
    private static final int FADE_STEPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * Position in ms to seek to once prepared; getPosition reports it before then.
     */
    private int startPosition;
    private float volume = 1f;
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * Fade length in ms from the last setPlaying call; onPrepared reuses it when it starts
     * playback.
     */
    private int fadeDuration;
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicPreferences.getInstance().isLockScreen() && Music.getDefault() != null) {
                LockActivity.start(context);
            }
        }
    };
    private StatusBarLyricWindow lyricWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        PlayerController.getInstance().attachService(this);
        EqualizerManager.getInstance().attach(player.getAudioSessionId());
        VisualizerManager.getInstance().attach(player.getAudioSessionId());
        ShakeManager.getInstance().start(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        lyricWindow = new StatusBarLyricWindow(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; the intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ShakeManager.getInstance().stop(this);
        unregisterReceiver(screenOffReceiver);
        lyricWindow.release();
        PlayerController.getInstance().saveQueue();
        PlayerController.getInstance().detachService(this);
        // Drops pending fade steps before the player is released, since each step calls
        // player.setVolume.
        handler.removeCallbacksAndMessages(null);
        EqualizerManager.getInstance().detach();
        VisualizerManager.getInstance().detach();
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: PlayerController reaches the service through attachService instead.
        return null;
    }

    /**
     * Loads a track, to start at a time in ms, and plays it once it is ready if play is set.
     */
    public void open(Music music, int position, boolean play) {
        // Cancels a fade still pending for the previous track, so its final pause cannot stop the
        // new one.
        handler.removeCallbacksAndMessages(null);
        player.reset();
        prepared = false;
        startPosition = position;
        playWhenReady = play;
        try {
            player.setDataSource(music.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("MusicPlayService", e);
        }
    }

    /**
     * Plays or pauses, fading the volume in or out over the given ms.
     */
    public void setPlaying(boolean play, int fadeMs) {
        playWhenReady = play;
        fadeDuration = fadeMs;
        // Before preparation only the request is kept; onPrepared calls back in with playWhenReady
        // and fadeDuration.
        if (!prepared) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (play) {
            player.start();
            // Rises from silence to the set volume; with fadeMs 500 the share goes 0, 0.1 … 1
            // every 50 ms.
            fade(0, 1, null);
        } else {
            // The pause waits for the last step, so the track is heard fading out.
            fade(1, 0, () -> {
                if (player.isPlaying()) {
                    player.pause();
                }
            });
        }
    }

    /**
     * Where the track is, in ms.
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : startPosition;
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            startPosition = ms;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Applies at full share at once, even during a fade; the next fade step rescales it by its
        // share.
        player.setVolume(volume, volume);
    }

    public void setTempo(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        if (prepared) {
            applyTempo();
        }
    }

    private void applyTempo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            // If setting the params left a paused player playing, it is paused again, so a tempo
            // change never starts playback; below API 23 speed and pitch are not applied.
            if (!playing && player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Moves the volume from one share of the set volume to another in steps, then runs the action.
     */
    private void fade(float from, float to, Runnable then) {
        if (fadeDuration <= 0) {
            player.setVolume(volume * to, volume * to);
            if (then != null) {
                then.run();
            }
            return;
        }
        for (int step = 0; step <= FADE_STEPS; step++) {
            // From 1 to 0, step 3 gives 1 + (0 - 1) * 3 / 10 = 0.7; with a 1000 ms fade it is
            // posted at 300 ms.
            float share = from + (to - from) * step / FADE_STEPS;
            boolean last = step == FADE_STEPS;
            handler.postDelayed(() -> {
                player.setVolume(volume * share, volume * share);
                if (last && then != null) {
                    then.run();
                }
            }, (long) fadeDuration * step / FADE_STEPS);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A track starts at 0 when prepared, so no seek is needed there.
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
        applyTempo();
        // Full volume is set first; when play is wanted, setPlaying then fades in from silence.
        player.setVolume(volume, volume);
        if (playWhenReady) {
            setPlaying(true, fadeDuration);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        PlayerController.getInstance().onCompletion();
    }

    /**
     * A track that cannot be played is skipped.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("MusicPlayService", "error " + what + "/" + extra);
        // prepared is cleared so later calls only record their values; returning true marks the
        // error handled, so MediaPlayer does not also call onCompletion.
        prepared = false;
        PlayerController.getInstance().onCompletion();
        return true;
    }
}
