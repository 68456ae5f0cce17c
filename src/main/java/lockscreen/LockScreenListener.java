package lockscreen;

/**
 * The lock screen's side of LockScreenController.
 */
public interface LockScreenListener {

    void setPlaying(boolean playing);

    /**
     * The shuffle or loop mode changed.
     */
    void updateModeButtons();

    void updateDateTime(String date, String time);
}
