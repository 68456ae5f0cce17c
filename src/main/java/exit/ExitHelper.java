package exit;

import android.app.Activity;

import common.AppContext;
import player.PlayerController;
import service.ServiceController;

/**
 * Leaves the program: playing stops, the queue is kept, the playback service ends and the screens close.
 */
public class ExitHelper {

    public void exit() {
        PlayerController.getInstance().pause();
        PlayerController.getInstance().saveQueue();
        ServiceController.getInstance().stop(AppContext.getInstance().getApplication());
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
