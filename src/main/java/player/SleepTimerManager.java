package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import timer.SleepTimerCallback;

/**
 * The sleep timer. Its listeners hear each second while it runs (state 0, with the time left), when it ends
 * (state 1) and when it is cancelled or idle (state 2). At the end it runs its callback.
 */
public class SleepTimerManager {

    public static final int RUNNING = 0;
    public static final int FINISHED = 1;
    public static final int IDLE = 2;

    /**
     * Hears the timer's state.
     */
    public interface SleepTimerListener {
        void onTimerStateChanged(int state, long remaining);
    }

    private static final SleepTimerManager INSTANCE = new SleepTimerManager();

    private final List<SleepTimerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int state = IDLE;
    private int minutes;
    private long endTime;
    private SleepTimerCallback callback;

    public static SleepTimerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(SleepTimerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    /**
     * The time left in ms, 0 when the timer does not run.
     */
    public long getRemaining() {
        return state == RUNNING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * The length of the running timer in minutes, 0 when none runs.
     */
    public int getMinutes() {
        return state == RUNNING ? minutes : 0;
    }

    /**
     * Tells the listeners the state again.
     */
    public void refresh() {
        notifyListeners(getRemaining());
    }

    /**
     * Starts the timer anew for the time given; 0 cancels it. The context is not read.
     */
    public void startTimer(Context context, int time, TimeUnit unit, SleepTimerCallback callback) {
        handler.removeCallbacks(tick);
        this.callback = callback;
        if (time <= 0) {
            state = IDLE;
            minutes = 0;
            notifyListeners(0);
            return;
        }
        state = RUNNING;
        minutes = (int) unit.toMinutes(time);
        endTime = SystemClock.elapsedRealtime() + unit.toMillis(time);
        tick();
    }

    private void tick() {
        long remaining = getRemaining();
        if (remaining <= 0) {
            state = FINISHED;
            minutes = 0;
            notifyListeners(0);
            callback.onTimerEnd();
            return;
        }
        notifyListeners(remaining);
        handler.postDelayed(tick, Math.min(1000, remaining));
    }

    private void notifyListeners(long remaining) {
        for (SleepTimerListener listener : listeners) {
            listener.onTimerStateChanged(state, remaining);
        }
    }
}
