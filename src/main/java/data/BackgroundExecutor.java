package data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker thread for database work. It is one thread, so tasks run one at a time in the order
 * they were given and writes keep their order.
 */
public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Queues the task on the worker thread.
     */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
