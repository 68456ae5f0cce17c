package service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the playback service.
 */
public class ServiceController {

    private static final ServiceController INSTANCE = new ServiceController();

    public static ServiceController getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the playback service, which takes over the player's current track; the flag is not read.
     */
    public void start(Context context, boolean restore) {
        context.startService(new Intent(context, MusicPlayService.class));
    }

    public void stop(Context context) {
        context.stopService(new Intent(context, MusicPlayService.class));
    }
}
