package operation;

import android.content.Context;

import java.util.List;

import callback.DeleteCallback;
import common.AppContext;
import data.BackgroundExecutor;
import param.OperationParam;
import util.MainThreadExecutor;

/**
 * Runs operation items one after the other on the background thread.
 */
public class OperationExecutor {

    /**
     * Hears, on the main thread, that all items have run and how many of them succeeded.
     */
    public interface OperationResultListener {
        void onResult(List<OperationItem<? extends OperationParam>> items, int successCount);
    }

    /**
     * Runs each item and hands it with its outcome to the callback (on the background thread), then
     * tells the listener, if any, on the main thread.
     */
    public static void execute(List<OperationItem<? extends OperationParam>> items, DeleteCallback callback,
                               OperationResultListener listener) {
        BackgroundExecutor.execute(() -> {
            Context context = AppContext.getInstance().getApplication();
            int successCount = 0;
            for (OperationItem<? extends OperationParam> item : items) {
                item.setSuccess(item.getParam().execute(context));
                if (item.isSuccess()) {
                    successCount++;
                }
                callback.doOperationOnEnd(context, item, item.isSuccess());
            }
            int count = successCount;
            if (listener != null) {
                MainThreadExecutor.getInstance().post(() -> listener.onResult(items, count));
            }
        });
    }
}
