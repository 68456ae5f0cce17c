package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, from any thread.
 */
public class MainThreadExecutor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the task on the main thread; it runs after what is already queued, even when called
     * from the main thread.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the task on the main thread after the delay in milliseconds.
     */
    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
