package task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task after a delay on a worker thread, at most one pending task per key: scheduling under
 * a key whose task has not started yet replaces that task, so a burst of changes ends in one run.
 */
public class DelayedTaskScheduler {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    private static final Map<String, ScheduledFuture<?>> PENDING = new HashMap<>();

    /**
     * Runs the task after delayMs milliseconds, dropping the pending task of the same key if it has
     * not started.
     */
    public static synchronized void schedule(String key, Runnable task, long delayMs) {
        cancel(key);
        PENDING.put(key, EXECUTOR.schedule(task, delayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Drops the pending task of the key if it has not started; a running task is not stopped.
     */
    public static synchronized void cancel(String key) {
        ScheduledFuture<?> pending = PENDING.remove(key);
        if (pending != null) {
            pending.cancel(false);
        }
    }
}
