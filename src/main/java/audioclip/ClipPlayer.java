package audioclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import common.Logger;

/**
 * Previews a range of a track: a MediaPlayer that plays from the start of the range and pauses
 * at its end, going back to its start. The end Integer.MAX_VALUE plays to the end of the track.
 * The listener hears the play state and, while playing, the position about every 50 ms, on the
 * main thread.
 */
public class ClipPlayer implements MediaPlayer.OnCompletionListener {

    /** How far rewind and fast forward move, in ms. */
    private static final int STEP = 1000;
    private static final int TICK = 50;

    public interface Listener {
        void onPlayStateChanged(boolean isPlaying);

        void onProgressChanged(int progress);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private boolean valid;
    private int startMs;
    private int endMs = Integer.MAX_VALUE;
    private Listener listener;

    /**
     * Opens the track's file; isValid tells whether it could be opened.
     */
    public ClipPlayer(Music music) {
        try {
            player.setDataSource(music.getPath());
            player.prepare();
            player.setOnCompletionListener(this);
            valid = true;
        } catch (Exception e) {
            Logger.error("ClipPlayer", e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The track's length in ms; 0 when it could not be opened.
     */
    public int getDuration() {
        return valid ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return valid && player.isPlaying();
    }

    /**
     * The position in ms.
     */
    public int getPosition() {
        return valid ? player.getCurrentPosition() : 0;
    }

    public void setStartMs(int startMs) {
        this.startMs = startMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }

    public void seekTo(int ms) {
        if (valid) {
            player.seekTo(ms);
            notifyProgress(ms);
        }
    }

    /**
     * Plays from the position, or from the start of the range when the position is outside it;
     * pauses while playing.
     */
    public void togglePlay() {
        if (!valid) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = player.getCurrentPosition();
        if (position < startMs || position >= endMs) {
            player.seekTo(startMs);
        }
        player.start();
        handler.post(tick);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            stopped();
        }
    }

    /**
     * Moves back by a step, not before the start of the range.
     */
    public void rewind() {
        seekTo(Math.max(startMs, getPosition() - STEP));
    }

    /**
     * Moves on by a step, not past the end of the range or of the track.
     */
    public void fastForward() {
        seekTo(Math.min(Math.min(endMs, getDuration()), getPosition() + STEP));
    }

    public void release() {
        handler.removeCallbacks(tick);
        player.release();
        valid = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopped();
    }

    /**
     * Reports the position; at the end of the range pauses and goes back to its start.
     */
    private void tick() {
        int position = player.getCurrentPosition();
        if (position >= endMs) {
            player.pause();
            player.seekTo(startMs);
            notifyProgress(startMs);
            stopped();
            return;
        }
        notifyProgress(position);
        handler.postDelayed(tick, TICK);
    }

    private void stopped() {
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    private void notifyProgress(int ms) {
        if (listener != null) {
            listener.onProgressChanged(ms);
        }
    }
}
