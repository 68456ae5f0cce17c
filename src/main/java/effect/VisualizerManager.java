package effect;

import android.media.audiofx.Visualizer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.MusicPreferences;
import common.Logger;

/**
 * Captures what the player plays (android.media.audiofx.Visualizer on its audio session) for two
 * kinds of listeners. A Listener gets every waveform and FFT frame while capture is switched on
 * under at least one tag (setEnabled). A VisualizerListener (the visual effects) gets the FFT
 * frames while the effects are on in MusicPreferences, and hears when they are switched; capture
 * runs for it while recording is allowed (EffectState). Frames arrive on the main thread.
 */
public class VisualizerManager implements Visualizer.OnDataCaptureListener {

    public interface Listener {
        void onEnabledChanged(boolean enabled);

        void onWaveformData(byte[] waveform);

        void onFftData(byte[] fft);
    }

    public interface VisualizerListener {
        /**
         * The effects were switched on or off, or to another type.
         */
        void onEffectSwitched(int type, boolean enable);

        void onVisualizerData(byte[] data);
    }

    private static final VisualizerManager INSTANCE = new VisualizerManager();
    /** Bytes per captured frame, the largest size devices offer. */
    private static final int CAPTURE_SIZE = 1024;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<VisualizerListener> effectListeners = new CopyOnWriteArrayList<>();
    private final Set<String> tags = new HashSet<>();
    /** The player's audio session; -1 while there is no player. */
    private int audioSession = -1;
    private Visualizer visualizer;
    private int effectType = -1;
    private boolean effectEnabled;

    public static VisualizerManager getInstance() {
        return INSTANCE;
    }

    public static void addListener(Listener listener) {
        INSTANCE.listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        INSTANCE.listeners.remove(listener);
    }

    /**
     * Switches capture on or off for a tag; it runs while any tag has it on.
     */
    public static void setEnabled(String tag, boolean enabled) {
        if (enabled) {
            INSTANCE.tags.add(tag);
        } else {
            INSTANCE.tags.remove(tag);
        }
        INSTANCE.update();
    }

    public void addListener(VisualizerListener listener) {
        effectListeners.add(listener);
        update();
    }

    public void removeListener(VisualizerListener listener) {
        effectListeners.remove(listener);
        update();
    }

    /**
     * Captures from the player's audio session (the playback service calls it when its player is
     * created).
     */
    public void attach(int audioSession) {
        this.audioSession = audioSession;
        stop();
        update();
    }

    /**
     * Stops capturing when the player goes away.
     */
    public void detach() {
        attach(-1);
    }

    /**
     * Starts or stops the capture as the tags, the listeners and the record grant ask.
     */
    public void update() {
        boolean wanted = audioSession >= 0
                && (!tags.isEmpty() || (!effectListeners.isEmpty() && EffectState.isRecordEnabled()));
        if (wanted == (visualizer != null)) {
            return;
        }
        if (wanted) {
            try {
                visualizer = new Visualizer(audioSession);
                visualizer.setCaptureSize(CAPTURE_SIZE);
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                Logger.error("VisualizerManager", e);
                stop();
                return;
            }
        } else {
            stop();
        }
        for (Listener listener : listeners) {
            listener.onEnabledChanged(wanted);
        }
    }

    private void stop() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        for (Listener listener : listeners) {
            listener.onWaveformData(waveform);
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        for (Listener listener : listeners) {
            listener.onFftData(fft);
        }
        boolean enabled = MusicPreferences.getInstance().isEffectEnable();
        int type = MusicPreferences.getInstance().getEffectType();
        if (enabled != effectEnabled || type != effectType) {
            effectEnabled = enabled;
            effectType = type;
            for (VisualizerListener listener : effectListeners) {
                listener.onEffectSwitched(type, enabled);
            }
        }
        if (enabled) {
            for (VisualizerListener listener : effectListeners) {
                listener.onVisualizerData(fft);
            }
        }
    }
}
