package param;

import android.content.Context;

/**
 * One piece of work that an OperationExecutor runs, such as deleting one file.
 */
public interface OperationParam {

    /**
     * Does the work off the main thread; returns whether it succeeded.
     */
    boolean execute(Context context);
}
