package lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import com.prisario.music.entity.Music;

import java.util.Date;
import java.util.Locale;

import app.theme.dialog.MusicThemeListener;
import player.PlayerController;
import theme.Theme;

/**
 * Feeds the lock screen: the date and time while it is started (again at each clock tick and
 * time change), and the player's play state and play mode changes between init and release.
 * Time format 1 shows a 12-hour clock, any other a 24-hour clock.
 */
public class LockScreenController implements MusicThemeListener {

    private final Context context;
    private final int timeFormat;
    private LockScreenListener listener;
    private boolean started;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDateTime();
        }
    };

    public LockScreenController(Context context, int timeFormat) {
        this.context = context;
        this.timeFormat = timeFormat;
    }

    public void setListener(LockScreenListener listener) {
        this.listener = listener;
    }

    public void init() {
        PlayerController.getInstance().registerListener(this);
    }

    /**
     * Shows the date and time and follows the clock until stop.
     */
    public void start() {
        if (!started) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(timeReceiver, filter);
            started = true;
        }
        updateDateTime();
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(timeReceiver);
            started = false;
        }
    }

    /**
     * The screen was brought to the front again: the date, time, play state and modes are shown
     * anew.
     */
    public void handleNewIntent() {
        updateDateTime();
        listener.setPlaying(PlayerController.getInstance().isPlaying());
        listener.updateModeButtons();
    }

    public void release() {
        stop();
        PlayerController.getInstance().unregisterListener(this);
    }

    private void updateDateTime() {
        Locale locale = Locale.getDefault();
        Date now = new Date();
        String date = DateFormat.format(DateFormat.getBestDateTimePattern(locale, "EEEEMMMMd"), now).toString();
        String time = DateFormat.format(timeFormat == 1 ? "h:mm" : "HH:mm", now).toString();
        listener.updateDateTime(date, time);
    }

    @Override
    public void onToggle(boolean isPlaying) {
        listener.setPlaying(isPlaying);
    }

    @Override
    public void onReset() {
        listener.updateModeButtons();
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onRefreshUi() {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onPositionChanged(int position) {
    }
}
