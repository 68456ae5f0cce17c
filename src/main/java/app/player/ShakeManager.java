package app.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.util.MusicPreferences;
import player.PlayerController;

/**
 * Shake to change the song: while the setting is on and music plays, a shake of the phone plays the next track.
 * The level, from 0 to 1, sets how light a shake is enough.
 */
public class ShakeManager implements SensorEventListener {

    private static final ShakeManager INSTANCE = new ShakeManager();
    private static final long PAUSE_MS = 1000;

    private float level = -1;
    private long lastShake;

    public static ShakeManager getInstance() {
        return INSTANCE;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Starts listening to the accelerometer.
     */
    public void start(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    /**
     * A shake is an acceleration beyond gravity of 25 m/s² at level 0 down to 5 m/s² at level 1; after one, the
     * next second is ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (!preferences.isShakeChangeMusic() || !PlayerController.getInstance().isPlaying()) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        float sensitivity = level >= 0 ? level : preferences.getShakeLevel();
        long now = SystemClock.elapsedRealtime();
        if (force > 25 - 20 * sensitivity && now - lastShake > PAUSE_MS) {
            lastShake = now;
            PlayerController.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
