package timer;

import app.util.MusicPreferences;
import exit.ExitHelper;
import player.PlayerController;

/**
 * What the sleep timer does at its end: stop playing or leave the program, as the settings say, at once or,
 * with "after play" set, when the current song ends.
 */
public class SleepTimerCallback {

    public void onTimerEnd() {
        Runnable action = () -> {
            if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                PlayerController.getInstance().pause();
            } else {
                new ExitHelper().exit();
            }
        };
        if (MusicPreferences.getInstance().isTimerAfterPlay() && PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().setPendingStop(action);
        } else {
            action.run();
        }
    }
}
